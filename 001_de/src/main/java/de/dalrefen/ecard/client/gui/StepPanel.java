/*
 * Builds the Swing panel for one step of a process: the step's own component fills the centre, and
 * a bottom bar holds the font, help, protocol, status and navigation buttons. The panel listens to
 * the step, its parent process and locale changes. Step and process notifications call
 * enableButton, which sets the visibility and enablement of undo, prev, next, run, cancel and ok
 * from the step's completeness and the process state. Button actions and Alt key shortcuts call
 * the parent process to move between steps, restart, cancel, finish or run it. A locale change
 * rebuilds the whole bottom bar, and createButtonPanel must leave the run field set before
 * enableButton dereferences it.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.action.ChangeFontAction;
import de.dalrefen.ecard.client.action.HelpAction;
import de.dalrefen.ecard.client.control.process.ProcessListener;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.step.WorkingStepView;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.StatusLine;
import de.dalrefen.ecard.client.gui.view.component.TopSideBorder;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.GlassPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel that shows the content of a step of a process together with its
 * navigation and action buttons.<br>
 * <br>
 * The layout contains:
 * <ul>
 * <li>location - CENTER: The jcomponent of the step</li>
 * <li>location - SOUTH: the button panel with the run button (if it is shown
 * separately) and a line with:
 * <ul>
 * <li>font size</li>
 * <li>help</li>
 * <li>show and send protocol</li>
 * <li>status line</li>
 * <li>undo, back, next/run, Cancel, OK button</li>
 * </ul>
 * </li>
 * </ul>
 *
 */
public class StepPanel extends JPanel implements ProcessListener,
		StepChangedListener, PropertyChangeListener {

	private static final Logger LOG = LogManager.getLogger(StepPanel.class);

	/**
	 * Step shown by this panel; its parent process is the target of every navigation action and
	 * the source of the state read in enableButton.
	 */
	private final transient Step step;

	private JComponent stepContent;

	private JPanel buttonPanelBottom;

	private final IconButton undo = new IconButton();

	private final IconButton prev = new IconButton();

	private final IconButton next = new IconButton();

	/**
	 * Stays null until createButtonPanel runs; both of its branches assign it, and enableButton
	 * relies on that.
	 */
	private IconButton run = null;

	private final IconButton cancel = new IconButton();

	private final IconButton ok = new IconButton();

	/**
	 * The help and font buttons are replaced by new instances in createArrowAndActionButtons each
	 * time the bottom bar is built.
	 */
	private JButton helpButton = new IconButton();

	/**
	 * The protocol buttons are replaced only when the protocol condition in
	 * createArrowAndActionButtons holds; otherwise these instances stay in use.
	 */
	private JButton showProtocol = new IconButton();

	private JButton sendProtocol = new IconButton();

	private IconButton smallFont = new IconButton();

	private IconButton normalFont = new IconButton();

	private IconButton bigFont = new IconButton();

	/**
	 * Hidden at first; setActive shows it only on a step with no next step, and enableButton and
	 * UndoAction reset its progress to zero.
	 */
	private final StatusLine statusLine;
	/**
	 * Set by the RunAction worker thread while the last step runs; it is null when no frame is
	 * available.
	 */
	private GlassPane glassPane = null;

	public StepPanel(final Step newStep) {
		super(new BorderLayout());

		step = newStep;
		// The step must create its component before initGUI reads it through getJComponent.
		step.setJComponent();
		// Registered before initGUI, so step and process changes reach stateChanged and
		// processChange, and both of these only call enableButton.
		step.addStateChangeListener(this);
		step.getParent().addProcessListener(this);

		statusLine = new StatusLine();

		initGUI();
	}

	private void initGUI() {
		stepContent = step.getJComponent();


		buttonPanelBottom = createButtonPanel();

 		add(stepContent, BorderLayout.CENTER);
 		add(buttonPanelBottom, BorderLayout.SOUTH);


		// Runs enableButton once the buttons exist; it has to come after createButtonPanel because
		// enableButton dereferences run.
		processChange();
		// Registers for locale changes, which arrive in propertyChange and rebuild the bottom bar.
		LocaleChanger.getInstance().addObserver(this);

		setKeys();
		enableButton();
	}

	
	
	/**
	 * Builds the bottom bar: its centre holds either the step's run description text or the
	 * standalone run button, and its south holds the row of tool and navigation buttons.
	 */
	private JPanel createButtonPanel() {
		buttonPanelBottom = new JPanel();
		buttonPanelBottom.setLayout(new BorderLayout());

		JPanel runButtonPanel = new JPanel();
		
			// When a run description resource exists for the step, the text fills the centre and
			// the run button goes into the button row in place of next. When it is missing, the
			// run button is shown in the centre and next stays in the row. Example: a step named X
			// with the resource step.X.rundescription.text takes the first branch.
			if (!showRunButtonSeparate()) {
				JLabel runDescription = new AccessibleJLabel(
						Messages.getString("step." + step.getStepName().toString() //$NON-NLS-1$
								+ ".rundescription.text")); //$NON-NLS-1$
				runButtonPanel.setLayout(new BorderLayout());
				runButtonPanel.add(runDescription, BorderLayout.CENTER);
				buttonPanelBottom.add(runButtonPanel, BorderLayout.CENTER);
			} else {
				run = new IconButton();
				JButton createdRunButton = configureRunButton();

				runButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
				runButtonPanel.add(createdRunButton);

				buttonPanelBottom.add(runButtonPanel, BorderLayout.CENTER);

			}


		// The buttons must be created and given their actions before addArrowAndActionButtons
		// places them.
		createArrowAndActionButtons();

		JPanel arrows = new JPanel(new GridBagLayout());
		addArrowAndActionButtons(arrows);

		buttonPanelBottom.add(arrows, BorderLayout.SOUTH);
		return buttonPanelBottom;

	}


	/**
	 * Lays out one GridBag row, with the column index raised once per cell: font sizes, help, show
	 * and send protocol, status line, then undo, prev, run or next, cancel and ok.
	 */
	private void addArrowAndActionButtons(JPanel arrows){
		Insets insets = new Insets(3, 3, 3, 3);
		int position=0;

		arrows.setBorder(new TopSideBorder(1, UIManager
				.getColor("CurvedBorder.foreground")));



		// The font buttons are passed with LicenceTyp.enable, while the protocol buttons below
		// pass the product's protocol setting.
		JComponentUtils
				.setLookByLicence(
						smallFont,
						LicenceTyp.enable,
						arrows,
						new GridBagConstraints(position, 0, 1, 1, 0, 1.0,
								GridBagConstraints.SOUTHWEST,
								GridBagConstraints.NONE, insets, 0, 0));
		position++;
		JComponentUtils
				.setLookByLicence(
						normalFont,
						LicenceTyp.enable,
						arrows,
						new GridBagConstraints(position, 0, 1, 1, 0, 1.0,
								GridBagConstraints.SOUTHWEST,
								GridBagConstraints.NONE, insets, 0, 0));
		position++;
		JComponentUtils
				.setLookByLicence(
						bigFont,
						LicenceTyp.enable,
						arrows,
						new GridBagConstraints(position, 0, 1, 1, 0, 1.0,
								GridBagConstraints.SOUTHWEST,
								GridBagConstraints.NONE, insets, 0, 0));


		position++;
		arrows.add(helpButton, new GridBagConstraints(position, 0, 1, 1, 0, 1.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, insets, 0, 0));

		position++;
		JComponentUtils
				.setLookByLicence(
						showProtocol,
						Document.getInstance().getProductFunctions()
								.enableGeneralActionsSettingsProtocol(),
						arrows,
						new GridBagConstraints(position, 0, 1, 1, 0, 1.0,
								GridBagConstraints.SOUTHWEST,
								GridBagConstraints.NONE, insets, 0, 0));

		DebugLevel protocolLevel = Config.getInstance().getProtocolLevel();
		// Protocol actions count as available only when the configured protocol level is something
		// other than none.
		boolean showProtocolActions = !protocolLevel.equals(DebugLevel.none);

		// Enabled only if the protocol function is editable and a protocol level is set; this
		// overrides the enablement set in createArrowAndActionButtons.
		showProtocol
				.setEnabled(Document.getInstance().getProductFunctions()
						.enableGeneralActionsSettingsProtocol().isEditable()
						&& showProtocolActions);

		position++;
		JComponentUtils
				.setLookByLicence(
						sendProtocol,
						Document.getInstance().getProductFunctions()
								.enableGeneralActionsSettingsProtocol(),
						arrows,
						new GridBagConstraints(position, 0, 1, 1, 0, 1.0,
								GridBagConstraints.SOUTHWEST,
								GridBagConstraints.NONE, insets, 0, 0));

		sendProtocol.setEnabled(Document.getInstance().getProductFunctions()
				.enableGeneralActionsSettingsProtocol().isEditable()
				&& showProtocolActions);

		position++;
		// The status line is the only cell with horizontal weight 1.0 and BOTH fill, so it takes
		// all spare width and pushes the buttons after it to the right edge.
		arrows.add(statusLine, new GridBagConstraints(position, 0, 1, 1, 1.0, 1,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

		statusLine.setVisible(false);

		position++;
		arrows.add(undo, new GridBagConstraints(position, 0, 1, 1, 0, 1,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets, 0, 0));
		position++;

		arrows.add(prev, new GridBagConstraints(position, 0, 1, 1, 0, 1,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets, 0, 0));
		// Matches the choice in createButtonPanel: without a separate run button, run takes the
		// next button's cell and next is not added to the row.
		if (!showRunButtonSeparate()) {
			position++;
			run = configureRunButton();
			arrows.add(run, new GridBagConstraints(position, 0, 1, 1, 0, 1,
					GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets,
					0, 0));
		} else {
			position++;
			arrows.add(next, new GridBagConstraints(position, 0, 1, 1, 0, 1,
					GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets,
					0, 0));
		}
		position++;
		arrows.add(cancel, new GridBagConstraints(position, 0, 1, 1, 0, 1,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets, 0, 0));
		position++;
		arrows.add(ok, new GridBagConstraints(position, 0, 1, 1, 0, 1,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets, 0, 0));

	}

	/**
	 * True when no run description resource exists for the step name; it is evaluated anew on each
	 * call, and so on each rebuild.
	 */
	private boolean showRunButtonSeparate() {
		return Messages.getResource("step." + step.getStepName().toString()
				+ ".rundescription.text") == null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void createArrowAndActionButtons(){

		helpButton = new IconButton();
		helpButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		Action kontextHelpAction = Document.getInstance().getActionFactory()
				.getContextSensitiveHelpAction();
		// The Alt+F1 accelerator is put on the action itself, so the button takes it over through
		// setAction.
		kontextHelpAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke
				.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_DOWN_MASK));

		helpButton.setToolTipText(Messages
				.getResource("button.help.kontext.tooltip")); //$NON-NLS-1$
		helpButton.setAction(kontextHelpAction);
		// Clears the text the action supplied, so the button shows no label.
		helpButton.setText(null);

		smallFont = createFontButton(FontSize.SMALL);
		normalFont = createFontButton(FontSize.NORMAL);
		bigFont = createFontButton(FontSize.BIG);

		// The group makes the three font buttons mutually exclusive, so selecting one deselects
		// the others.
		final ButtonGroup fontGroup = new ButtonGroup();
		fontGroup.add(smallFont);
		fontGroup.add(normalFont);
		fontGroup.add(bigFont);

		// Deferred to the event queue, so it runs after the panel is built. It selects and focuses
		// the button that matches the document's current font size; NORMAL and any other value
		// fall to the default case.
		Runnable updateFontSelection = new Runnable() {
			@Override
			public void run() {
				switch (Document.getInstance().getFontSize()) {
				case SMALL:
					fontGroup.setSelected(smallFont.getModel(), true);
					smallFont.setSelected(true);//eigenes Feld setzen
					smallFont.requestFocus();//setze den Fokus auf diese Komponente
					break;
				case BIG:
					fontGroup.setSelected(bigFont.getModel(), true);
					bigFont.setSelected(true);//eigenes Feld setzen
					bigFont.requestFocus();//setze den Fokus auf diese Komponente
					break;
				default:
					fontGroup.setSelected(normalFont.getModel(), true);
					normalFont.setSelected(true);//eigenes Feld setzen
					normalFont.requestFocus();//setze den Fokus auf diese Komponente
					break;
				}
			}
		};
		SwingUtilities.invokeLater(updateFontSelection);

		// The protocol buttons get new instances and actions only when the protocol function is
		// visible and editable and the general menu is hidden.
		if (Document.getInstance().getProductFunctions()
				.enableGeneralActionsSettingsProtocol().isVisible()
				&& Document.getInstance().getProductFunctions()
						.enableGeneralActionsSettingsProtocol().isEditable()
				&& !Document.getInstance().getProductFunctions()
						.enableGeneralMenu().isVisible()) {

			DebugLevel protocolLevel = Config.getInstance().getProtocolLevel();
			boolean showProtocolActions = !protocolLevel
					.equals(DebugLevel.none);

			showProtocol = new IconButton();
			showProtocol.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			showProtocol.setAction(Document.getInstance().getActionFactory()
					.createShowProtocolAction(false));
			showProtocol.setText(null);
			showProtocol.setEnabled(showProtocolActions);

			sendProtocol = new IconButton();
			sendProtocol.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			sendProtocol.setAction(Document.getInstance().getActionFactory()
					.createSendProtocolAction(false));
			sendProtocol.setText(null);
			sendProtocol.setEnabled(showProtocolActions);
		}

		// These initial states are provisional; enableButton recomputes them from the step and
		// process state.
		undo.setAction(new UndoAction(this));
		undo.setEnabled(true);
		prev.setAction(new PrevAction(this));
		next.setAction(new NextAction(this));
		next.setEnabled(false);
		next.setVisible(true);

		cancel.setAction(new CancelAction(this));
		ok.setAction(new OkAction(this));
		ok.setEnabled(false);

	}

	private IconButton createFontButton(FontSize fontSize) {
		// Each font button gets its own change-font action for the given size, is shown without
		// text and is always enabled.
		IconButton fontButton = new IconButton(false);

		ChangeFontAction fontAction = Document.getInstance().getActionFactory().createChangeFontAction(false, fontSize);
		fontButton.setAction(fontAction);
		fontButton.setText(null);
		fontButton.setEnabled(true);

		return fontButton;
	}


	/**
	 * Creates and stores a new run button on each call. It starts disabled when the document's
	 * process policy is runProcess, until enableButton recomputes it.
	 */
	private IconButton configureRunButton() {
		run = new IconButton();

		run.setAction(new RunAction(this));
		run.setEnabled(Document.getInstance().getProcessPolicy() != ProcessPolicy.runProcess);
		run.setFocusPainted(false);
		run.setVerticalTextPosition(SwingConstants.CENTER);
		run.setHorizontalTextPosition(SwingConstants.RIGHT);
		run.setBorder(CurvedBorder.BORDER_BLUE);
		// The focus and mouse listeners from ComponentUtils are created for this button instance.
		run.addFocusListener(ComponentUtils.createFocusListenerFor(run));
		run.addMouseListener(ComponentUtils.createMouseAdapterFor(run));
		run.setContentAreaFilled(false);

		return run;

	}

	private void setKeys() {

		// WHEN_IN_FOCUSED_WINDOW makes the Alt shortcuts work whenever the window has focus, not
		// only when this panel does.
		int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;

		KeyStroke ksNext = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK);
		getInputMap(condition).put(ksNext, "next"); //$NON-NLS-1$
		// Alt+Right, Alt+Left, Alt+Backspace and Alt+Enter click the matching buttons. Because
		// doClick goes through the button model, a disabled button ignores its key. Alt+Down and
		// Alt+Up run DownAction and UpAction directly, without a button.
		getActionMap().put("next", new NextButtonAction()); //$NON-NLS-1$

		KeyStroke ksDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
		getInputMap(condition).put(ksDown, "down"); //$NON-NLS-1$
		getActionMap().put("down", new DownAction(this)); //$NON-NLS-1$

		KeyStroke ksPrev = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK);
		getInputMap(condition).put(ksPrev, "prev"); //$NON-NLS-1$
		getActionMap().put("prev", new PreviousButtonAction()); //$NON-NLS-1$

		KeyStroke ksUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK);
		getInputMap(condition).put(ksUp, "up"); //$NON-NLS-1$
		getActionMap().put("up", new UpAction(this)); //$NON-NLS-1$

		KeyStroke ksCancel = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.ALT_DOWN_MASK);
		getInputMap(condition).put(ksCancel, "cancel"); //$NON-NLS-1$
		getActionMap().put("cancel", new CancelButtonAction()); //$NON-NLS-1$

		KeyStroke ksRun = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK);
		getInputMap(condition).put(ksRun, "run"); //$NON-NLS-1$
		getActionMap().put("run", new RunButtonAction()); //$NON-NLS-1$

	}

	/**
	 * Action performed when the next button is clicked.
	 *
	 */
	private class NextAction extends AbstractSignerAction {

		/**
		 * Creates the next action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected NextAction(Component cmp) {
			super("button.step.next", cmp); //$NON-NLS-1$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

			// Moves forward through the parent's nextUncompleteStep only if a next step exists;
			// enableButton enables the next button only when this step is complete.
			if (step.getParent().hasNextStep()) {
				step.getParent().nextUncompleteStep();
			}
		}

	}

	private class DownAction extends AbstractSignerAction {

		/**
		 * Creates the down action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected DownAction(Component cmp) {
			super("button.step.down", cmp); //$NON-NLS-1$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

			// Unlike NextAction, this uses nextStep and does not check the step's completeness. It
			// refuses only when this is the second-to-last visible step and the process cannot be
			// processed. Example: with visible steps A, B, C, this step B and canProcess false,
			// nothing happens.
			final boolean isSecondToLast = isSecondToLastStep();
			if ((isSecondToLast && step.getParent().canProcess())
					|| !isSecondToLast) {
				if (step.getParent().hasNextStep()) {
					step.getParent().nextStep();
				}
			}
		}

	}

	private class UndoAction extends AbstractSignerAction {

		/**
		 * Creates the undo action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected UndoAction(Component cmp) {
			super("button.step.undo", cmp); //$NON-NLS-1$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Restarts the parent process, then notifies the change listeners of a ProcessFormular
			// form and clears the status progress.
			step.getParent().restartProcess();
			if(step.getForm() instanceof ProcessFormular){
				((ProcessFormular)step.getForm()).notifyAllChangeListener();
			}

			statusLine.notifyProgress(null, 0.0);
		}

	}


	private class PrevAction extends AbstractSignerAction {

		/**
		 * Creates the prev action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected PrevAction(Component cmp) {
			super("button.step.prev", cmp); //$NON-NLS-1$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

			// Uses previousIncompleteStep, whereas UpAction steps back with previousStep.
			if (step.getParent().hasPreviousStep()) {
				step.getParent().previousIncompleteStep();
			}

		}

	}


	private class UpAction extends AbstractSignerAction {

		/**
		 * Creates the up action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected UpAction(Component cmp) {
			super("button.step.up", cmp); //$NON-NLS-1$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

			if (step.getParent().hasPreviousStep()) {
				step.getParent().previousStep();
			}
		}

	}

	private class CancelAction extends AbstractSignerAction {

		/**
		 * Creates the cancel action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected CancelAction(Component cmp) {
			super("button.step.cancel", cmp); //$NON-NLS-1$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

			// Logs the process and step names before cancelling, then makes the chooser show the
			// root process.
			LOG.info("{} : {}", step.getParent().getProcessName(), step.getStepName());
			step.getParent().cancelProcess();
			Document.getInstance().getProcessFactory().getProcessChoose().showProcess(RootProcessName.getInstance());

		}

	}


	/**
	 * Action for the start of a process.
	 *
	 *
	 */
	private class RunAction extends AbstractSignerAction {

		/**
		 * Creates the custom run action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected RunAction(Component cmp) {
			super("step." + step.getStepName() + ".action.run", cmp); //$NON-NLS-1$ //$NON-NLS-2$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Run is disabled at once on the event thread, so a second click cannot start the
			// process again while the worker runs.
			cancel.setEnabled(false);
			run.setVisible(true);
			run.setEnabled(false);
			undo.setVisible(true);
			undo.setEnabled(true);
			// The process runs on a separate thread, which keeps the event thread free. It starts
			// only when the parent has no next step, that is, on the last step.
			Thread runner = new Thread() {
				@Override
				public void run() {
					if (!step.getParent().hasNextStep()) {
						// With a frame, a new glass pane with a wait cursor covers it during the
						// run; without one the field is set to null, so the cleanup below is
						// skipped.
						if (Document.getInstance().getFrame() != null) {
							glassPane = new GlassPane();
							Document.getInstance().getFrame().setGlassPane(glassPane);
							Document.getInstance().getFrame().getGlassPane().setVisible(true);
						} else {
							glassPane = null;
						}

						if (glassPane != null) {
							glassPane.setCursor(Cursor
									.getPredefinedCursor(Cursor.WAIT_CURSOR));
						}

						// reset the focus traversal policy while the process runs
						FocusTraversalPolicy oldPolicy = buttonPanelBottom
								.getFocusTraversalPolicy();
						// The focus traversal policy is cleared for the run and restored
						// afterwards. startProcess requires the step component to be a
						// WorkingStepView, otherwise the cast throws.
						buttonPanelBottom.setFocusTraversalPolicy(null);
						((WorkingStepView)stepContent).startProcess();

						// After startProcess returns, restores the default cursor, hides the glass
						// pane and resets its progress to zero.
						if (glassPane != null) {
							glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							glassPane.setVisible(false);
							glassPane.setProgress(0);
						}
						buttonPanelBottom.setFocusTraversalPolicy(oldPolicy);
					}
				}
			};

			runner.start();
		}

	}

	/**
	 * Action of the OK button.
	 *
	 *
	 */
	private class OkAction extends AbstractSignerAction {

		/**
		 * Creates the ok action.
		 *
		 * @param cmp
		 *            parent component
		 */
		protected OkAction(Component cmp) {
			super("button.step.ok", cmp); //$NON-NLS-1$

			setKeyAndIcon(true);
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
				// Marks the process finished, then shows the root process in the chooser; ok is
				// visible and enabled only once the process state is finished.
				step.getParent().isFinished(true);
				Document.getInstance().getProcessFactory().getProcessChoose().showProcess(RootProcessName.getInstance());
		}

	}

	/** @see ProcessListener */
	@Override
	public void processChange() {
		enableButton();
	}

	/** @see StepChangedListener */
	@Override
	public void stateChanged(ChangeEvent e) {
		enableButton();
	}

	/**
	 * Counts only steps whose licence type is visible, and compares by identity. Example: visible
	 * steps A, B, C give true for B; with fewer than two visible steps the result is false.
	 */
	private boolean isSecondToLastStep() {
		final List<Step> allSteps = step.getParent().getSteps();
		final List<Step> allShownSteps = new ArrayList<Step>();
		for (final Step s : allSteps) {
			if (s.getLicenceTyp().isVisible()) {
				allShownSteps.add(s);
			}
		}

		return allShownSteps.size() > 1
				&& allShownSteps.get(allShownSteps.size() - 2) == step;
	}

	private void enableButton() {
		boolean complete = step.isStateComplete();
		boolean finished = step.getParent().getState()
				.equals(FrameworkStatus.FrameworkState.finished);
		boolean hasNext = step.getParent().hasNextStep();
		boolean hasPrev = step.getParent().hasPreviousStep();
		final boolean isSecondToLastStep = isSecondToLastStep();
		final boolean canProcess = step.getParent().canProcess();

		// runProcess here means the run button may be enabled. It is true if the process policy is
		// not runProcess, or whenever the parent cannot run the process. Example: policy
		// runProcess with canRunProcess true gives false, so run stays disabled even on a complete
		// step.
		boolean runProcess = (Document.getInstance().getProcessPolicy()
				!= ProcessPolicy.runProcess);

		final boolean canRunProcess = step.getParent().canRunProcess();
		if (!canRunProcess) {
			runProcess = true;
		}

		prev.setVisible(hasPrev);
		// Next is hidden on the last step and enabled only on a complete step; on the
		// second-to-last visible step it also needs canProcess.
		next.setHidden(!hasNext);
		next.setEnabled(complete && (!isSecondToLastStep || canProcess));

		// Exactly one of ok and cancel is visible and enabled, depending on whether the process
		// state is finished.
		ok.setVisible(finished);
		cancel.setVisible(!finished);

		ok.setEnabled(finished);
		cancel.setEnabled(!finished);

		// Undo and run are shown only for WorkingStep instances; run also needs a complete step
		// and the policy result above.
		undo.setVisible(step instanceof WorkingStep);
			undo.setEnabled(true);
		run.setVisible(step instanceof WorkingStep);
			run.setEnabled(complete && runProcess);

		// When the process cannot be processed and the step reports incomplete details, run and
		// next both show those details as an HTML tooltip. Otherwise they fall back to their
		// actions' short descriptions.
		if (!canProcess && step.getInCompleteDetails() != null) {
			run.setToolTipText(null);
			StringBuilder tooltip = new StringBuilder("<html>" + step.getInCompleteDetails() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$

			run.setToolTipText(tooltip.toString());
			next.setToolTipText(tooltip.toString());
		} else {
			run.setToolTipText((String)run.getAction().getValue(AbstractAction.SHORT_DESCRIPTION));
			next.setToolTipText((String)next.getAction().getValue(AbstractAction.SHORT_DESCRIPTION));
		}

		// Clears the status progress whenever the step is complete or the process is finished.
		if ((!finished && complete) || finished) {
			statusLine.notifyProgress(null, 0.0);
		}

	}


	/** @see PropertyChangeListener */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The rebuild order matters: the old bar is removed, a new one is built with fresh help,
		// font, protocol and run buttons, enableButton is applied to it, and only then is it added
		// back, followed by repaint and revalidate.
		if (buttonPanelBottom != null) {
			remove(buttonPanelBottom);
			buttonPanelBottom = createButtonPanel();
		}
		enableButton();
		if (buttonPanelBottom != null) {
			add(buttonPanelBottom, BorderLayout.SOUTH);
		}


		repaint();
		revalidate();
	}


	/**
	 *  if true the help action is set to this StepPanel
	 */
	@Override
	public void setActive(boolean active) {
		// Looks for the root pane, then the root component, then this panel's own getRootPane, as
		// the target for the help key.
		Component rootPane = SwingUtilities.getRootPane(this);
		if (rootPane == null) {
			Component comp = SwingUtilities.getRoot(this);
			if (comp != null) {
				rootPane = comp;
			}
			else {
				rootPane = this.getRootPane();
			}
		}
		if (active) {

			LOG.debug(""); //$NON-NLS-1$
			// The help context key is processName.stepName.helpcontext; a missing resource is
			// logged and an empty id is bound instead.
			String id = step.getParent().getProcessName().toString()
					+ "." + step.getStepName().toString() + ".helpcontext"; //$NON-NLS-1$ //$NON-NLS-2$
			if (Messages.getResource(id) != null) {
				HelpAction.enableHelpKey(rootPane, Messages.getResource(id));
			} else {
				LOG.debug("{} fehlt in den Properties", id); //$NON-NLS-1$
				HelpAction.enableHelpKey(rootPane, ""); //$NON-NLS-1$
			}
		}

		// Independent of active, the status line is visible only on the last step.
		statusLine.setVisible(!step.getParent().hasNextStep());

	}

	private class NextButtonAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			next.doClick();
		}

	}

	private class PreviousButtonAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			prev.doClick();
		}

	}

	private class RunButtonAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			run.doClick();
		}

	}

	private class CancelButtonAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			cancel.doClick();
		}

	}

	@Override
	public void requestFocus() {
		// Focus requests go to the step's component rather than to the panel or its buttons.
		this.stepContent.requestFocus();
	}

}
