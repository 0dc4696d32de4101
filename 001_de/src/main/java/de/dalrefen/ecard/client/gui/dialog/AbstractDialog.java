package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.action.HelpAction;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The Class AbstractDialog creates a dialog that used by the signer application.
 * The dialog is divided into the main panel and a button panel with a left and a
 * right part. The panels are described by the sub classes through implementing
 * the abstract methods.
 * 
 * The main panels are described through implementing the abstract method {@link #getMainPanel()}.
 * The left button panel is created depending to the information that are returned by the method 
 * {@link #getContextHelp()}. If it returns a non-null value the help button is added.
 * The right button panel is described by over implementing the method {@link #getActions()}. 
 */
public abstract class AbstractDialog extends JDialog implements KeyListener{

	private static final long serialVersionUID = 1L;

	/** The component key. */
	private String componentKey = "";

	/** The help action. */
	private HelpAction helpAction;

	private Component owner;


	/**
	 * Instantiates a new abstract dialog.
	 *
	 * @param dialogOwner the dialog owner
	 * @param modal the modal
	 * @param key the key that is used to find the associated resources.
	 */
	protected AbstractDialog(java.awt.Dialog dialogOwner, boolean modal, String key) {
		// init calls the subclass overrides before the subclass constructor body runs.
		// getMainPanel, getContextHelp and getActions must therefore not depend on fields set in
		// that body.
		super(dialogOwner, modal);
		componentKey = key;
		owner = dialogOwner;
		// prepare must come before init, because createLeftButtonPanel installs helpAction on the
		// help button.
		prepare();
		init();
		setLocationRelativeTo(owner);
		pack();
	}

	/**
	 * Instantiates a new abstract dialog.
	 *
	 * @param frameOwner the frame owner
	 * @param modal the modal
	 * @param key the key that is used to find the associated resources.
	 */
	protected AbstractDialog(Frame frameOwner, boolean modal, String key) {
		super(frameOwner, modal);
		componentKey = key;
		owner = frameOwner;
		prepare();
		init();
		setLocationRelativeTo(owner);
		pack();
	}

	/**
	 * Gets the main panel, that is the main content of the dialog.
	 *
	 * @return the main panel
	 */
	abstract JComponent getMainPanel();

	/**
	 * Gets the context help. If the description is not null a help button
	 * is pasted in the left button panel. The function must return the
	 * keys where the description can be found.
	 *
	 * @return the context help
	 */
	abstract String getContextHelp();

	/**
	 * Gets the actions. The return list is used to create the button that 
	 * are located on the right button panel. 
	 *
	 * @return the actions
	 */
	abstract List<AbstractSignerAction> getActions();

	/**
	 * Prepare.
	 * 
	 * The method performer additional preparations for the dialog. Currently
	 * the method creates the help action.
	 */
	private void prepare() {
		Document doc = Document.getInstance();
		// The cast throws ClassCastException if the factory returns another action type.
		helpAction = (HelpAction) doc.getActionFactory().getContextSensitiveHelpAction();
	}

	/**
	 * Inits the dialog. It initializes the dialog by adding the left, right
	 * and the main panel.
	 */
	private void init() {
		// The title key is the component key plus ".title", so key "sign" reads "sign.title".
		setTitle(Messages.getString(componentKey + ".title"));
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		//main panel
		panel.add(getMainPanel(), BorderLayout.CENTER);
		//left- and right- button panel
		panel.add(createButtonPanel(), BorderLayout.SOUTH);
		//set key listener to all components. So the help text can be displayed
		//even if a dialog component (button) has the focus
		JComponentUtils.setKeyListenerToAllComponents(panel, this);
		add(panel);
	}

	/**
	 * Creates the button panel that contains the left and the right 
	 * button panels.
	 *
	 * @return the button panel
	 */
	private Component createButtonPanel() {
		JPanel panel = new JPanel();
		// Two equal-width columns: help on the left, the actions on the right.
		panel.setLayout(new GridLayout(1, 2));
		//draw a line that divides the dialog into the main and the button panels
		panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		//add the left button panel (help)
		panel.add(createLeftButtonPanel());
		//add the right button panel (additional actions like abort, run, etc)
		panel.add(createRightButtonPanel());
		return panel;
	}

	/**
	 * Creates the right button panel.
	 *
	 * @return the right button panel
	 */
	private Component createRightButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		// Must not be null. An empty list leaves the right side empty. Buttons appear in list
		// order, aligned to the trailing edge.
		List<AbstractSignerAction> list = getActions();
		//iterate over the list an create the corresponding buttons.
		for (AbstractSignerAction action : list ) {
			//the corresponding button. The button will visualize only the icon
			IconButton bt = new IconButton();
			bt.setAction(action);
			panel.add(bt);
		}
		return panel;
	}

	/**
	 * Creates the left button panel.
	 *
	 * @return the left button panel
	 */
	private Component createLeftButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING));
		// Only whether the key is null matters here; its value is not used.
		String helpKey = getContextHelp();
		//if context help is available
		if (helpKey != null) {
			//add context help button
			JButton helpButton = new IconButton();
			helpButton.setAction(helpAction);
			panel.add(helpButton);
		}
		return panel;
	}

	/**
	 * Every pressed key reaching the listener goes to the help action, but only while
	 * getContextHelp returns non-null. It is called again on each key press.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		//let the help action handle the pressed key
		if (getContextHelp() != null) { 
			JComponentUtils.callAction(e, helpAction);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}
}
