/*
 * Shows a modal dialog that lists the aliases of a KeyProvider and lets the user pick one. The
 * caller passes the provider with setKeyProvider, which fills the list and preselects the first
 * entry, and registers its own confirm logic through addOkAction. Selection changes update
 * selectedAlias, which the caller reads with getSelectedAlias. Cancel, Escape, space on the
 * focused cancel button and closing the window all go through resetAndHide. That clears the
 * provider, so getCurrentlySelectedKeyProvider returns null afterwards, while confirming leaves it
 * set.
 */
package de.dalrefen.ecard.client.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.list.renderer.AliasObjectListCellRenderer;
import de.dalrefen.ecard.client.model.AliasObject;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ActionMapUIResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChooseCertificatesDialog extends JDialog implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LogManager.getLogger(ChooseCertificatesDialog.class);



	private JLabel instructionLabel;


	private JButton ok;


	private JButton cancel;


	private JScrollPane scrollPane;

	private JList list;

	/**
	 * Null until setKeyProvider is called, and null again after resetAndHide; while null,
	 * selection events are ignored.
	 */
	private transient KeyProvider shownKeyProvider;
	/**
	 * Not cleared when the list becomes empty, so it can still hold the alias from an earlier
	 * provider.
	 */
	private String selectedAlias;
	/**
	 * Fragment of every Messages key used here, e.g. "choose.alias." + keyUsage + ".dialog.title".
	 */
	private String keyUsage;

	/**
	 * Creates a dialog without parent frame whose texts are looked up
	 * for the given key usage.
	 */
	public ChooseCertificatesDialog(String keyUsage) {
		this(null, keyUsage);
	}

	public ChooseCertificatesDialog(JFrame root, String keyUsage) {
		// The true flag makes the dialog modal, blocking input to the other windows while it is
		// shown.
		super(root, true);
		this.keyUsage = keyUsage;
		setIconImage(ComponentUtils.getImage("application"));
		setTitle(Messages.getString("choose.alias." + keyUsage + ".dialog.title"));
		// Closing the window behaves like cancel, so the provider is cleared here as well.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				resetAndHide();
			}
		});
		initGui();
		layoutGui();

		// Minimum and preferred size are both derived from the main frame's minimum size with the
		// factors 0.7 and 0.3.
		Dimension parentMinSize = Document.getInstance().getFrame().getMinimumSize();
		setMinimumSize(GUIUtils.createRelativeToParent(parentMinSize, 0.7, 0.3));
		setPreferredSize(GUIUtils.createRelativeToParent(parentMinSize, 0.7, 0.3));
		pack();
	}

	private void initGui() {
		instructionLabel = new JLabel(
				Messages.getString("choose.alias." + keyUsage + ".dialog.text"));

		list = new JList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		list.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseClicked(MouseEvent e){
				boolean isLeftClicked = e.getButton() == MouseEvent.BUTTON1;
				// A left double click fires ok's action listeners, i.e. the actions added by
				// addOkAction; with none added it does nothing.
				if(isLeftClicked && e.getClickCount() == 2) {
					ok.doClick();
				}
			}
		});
		list.setCellRenderer(new AliasObjectListCellRenderer());
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(list);

		ok = new JButton(Messages.getString("choose.alias." + keyUsage
				+ ".dialog.ok.text"));
		ok.setFocusable(true);
		ok.setFocusPainted(true);
		// adding the actions
		Action cancelAction = new CancelAction();

		cancel = new JButton(Messages
				.getString("choose.alias." + keyUsage + ".dialog.cancel.text"));
		cancel.addActionListener(cancelAction);
		cancel.setFocusable(true);
		cancel.setFocusPainted(true);

		// escape cancels anywhere in the window, space only when the button is focused
		InputMap keyMap = new ComponentInputMap(cancel);
		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
		ActionMap actionMap = new ActionMapUIResource();
		actionMap.put("cancelAction", cancelAction);
		// The action map is installed as the button's UI action map, so both key maps below
		// resolve "cancelAction" to the same CancelAction.
		SwingUtilities.replaceUIActionMap(cancel, actionMap);
		SwingUtilities.replaceUIInputMap(cancel, JComponent.WHEN_IN_FOCUSED_WINDOW,
				keyMap);
		keyMap=new ComponentInputMap(cancel);

		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
				"cancelAction");

		// This map replaces the button's default focused bindings, so space triggers cancelAction
		// directly on key press.
		SwingUtilities.replaceUIInputMap(cancel, JComponent.WHEN_FOCUSED, keyMap);
	}

	private void layoutGui() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// first row: label "choose an item"
		gbc.insets = new Insets(15, 5, 0, 5);
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		add(instructionLabel, gbc);

		// second row: list with items
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(scrollPane, gbc);

		// third row: ok and cancel buttons
		gbc.insets = new Insets(15, 5, 5, 5);
		gbc.gridwidth = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		// gridx is still 0 from the first row, so ok sits under the left column and cancel under
		// the right, with the ok/cancel pair pushed toward each other by the anchors.
		add(ok, gbc);
		gbc.insets = new Insets(15, 10, 5, 5);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		add(cancel, gbc);
	}

	private void updateList() {
	    LOG.debug("Updating list...");
		Vector<AliasObject> listData = new Vector<AliasObject>();
		// A null provider yields an empty list; this is how resetAndHide clears the view.
		if (shownKeyProvider != null) {
			List<String> aliasList = shownKeyProvider.getAllAliases();
			for (String alias : aliasList) {
				listData.add(new AliasObject(alias,
						shownKeyProvider.getUsageName(alias)));
			}
		}
		list.setListData(listData);
		if (!listData.isEmpty()) {
			// Selecting index 0 fires valueChanged, but selectedAlias is also set directly so it
			// does not depend on that listener.
			list.setSelectedIndex(0);
			selectedAlias = listData.get(0).getAlias();
		}
		LOG.debug("List updated.");
	}

	/**
	 * Sets the {@link KeyProvider}, whose key-entries may be selected
	 * here.
	 *
	 * @param keyProvider
	 *            the new {@link KeyProvider}.
	 */
	public void setKeyProvider(KeyProvider keyProvider) {
	    LOG.debug("Setting keyProvider...");
		this.shownKeyProvider = keyProvider;
		updateList();
		LOG.debug("KeyProvider set.");
	}

	/**
	 * Adds the given {@link Action} as actionListener to the ok
	 * button in this dialog.
	 *
	 * @param action
	 *            the action.
	 */
	public void addOkAction(Action action) {
		// Listeners accumulate over repeated calls, but the key maps are replaced, so Enter and
		// space run only the latest action. Enter is bound for the whole focused window.
		ok.addActionListener(action);
		InputMap keyMap = new ComponentInputMap(ok);
		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction");
		ActionMap actionMap = new ActionMapUIResource();
		actionMap.put("okAction", action);
		SwingUtilities.replaceUIActionMap(ok, actionMap);
		SwingUtilities.replaceUIInputMap(ok, JComponent.WHEN_IN_FOCUSED_WINDOW,
				keyMap);
		keyMap=new ComponentInputMap(ok);

		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "okAction");
		SwingUtilities.replaceUIInputMap(ok, JComponent.WHEN_FOCUSED, keyMap);
	}

	public KeyProvider getCurrentlySelectedKeyProvider() {
		// Null after cancel or window close, non-null after confirming, which lets callers tell
		// the two outcomes apart.
		return shownKeyProvider;
	}

	private void resetAndHide() {
		setKeyProvider(null);
		setVisible(false);
	}

	/**
	 * Custom {@link ListSelectionListener} for interpreting
	 * selections in the list and keeping their states updated.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so only the final selection counts; events while the
		// provider is null come from clearing the list.
		if (!e.getValueIsAdjusting() && shownKeyProvider != null) {
			AliasObject selected = (AliasObject) list.getSelectedValue();
			// the selection is empty after it was cleared
			if (selected != null) {
				selectedAlias = selected.getAlias();
				LOG.debug("Selected alias changed to {}", selectedAlias);
			}
		}
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// The focus request is queued on the event dispatch thread rather than made directly, and
		// it is queued for hiding as well as showing.
		SwingUtilities.invokeLater(() -> ok.requestFocusInWindow());
	}

	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent event) {
			resetAndHide();
		}
	}

	/**
	 * @return the selectedAlias
	 */
	public String getSelectedAlias() {
		return selectedAlias;
	}
}
