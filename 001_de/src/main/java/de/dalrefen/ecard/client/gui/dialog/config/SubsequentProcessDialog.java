package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.SelectedFileHandler;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.SubsequentProcess;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Dialog to change/add subsequent process/application
 */
public class SubsequentProcessDialog extends JDialog implements SelectedFileHandler {

	/**
	 * Key for access to ui resource bundle
	 */
	protected static final String COMPONENT_KEY = "subsequentprocess"; //$NON-NLS-1$

	/**
	 * Return-code for OK option
	 */
	int status = JOptionPane.CANCEL_OPTION;

	/**
	 * default serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the text field to put the subsequent process;
	 */
	private JTextField process;

	/**
	 * the button to open a file open dialog
	 */
	private IconButton searchProcessButton;

	/**
	 * the text field to put the params
	 */
	private JTextField param;

	/**
	 * Default subsequent settings related to specific external tool
	 */
	private final HashMap<ProcessName, JCheckBox> defaultProcess = new HashMap<ProcessName, JCheckBox>();

	/**
	 * the dialog's ok button
	 */
	private IconButton okButton;

	/**
	 * the dialog's cancel button
	 */
	private IconButton cancelButton;

	/**
	 * The main application frame
	 */
	private final JFrame frame;

	/**
	 * Panel with default process settings
	 */
	private SetDefaultsPanel defaultsPanel;

	/**
	 * current external tool uid
	 */
	private final String processUID;


	/**
	 * Creates a new instance
	 * @param parentFrame the parent frame for component centering
	 * @param subProcess the subsequent process to change -- or
	 * <code>null</code> if a new subsequent process has to be created.
	 * @param uID external tool uid
	 */
	public SubsequentProcessDialog(final JFrame parentFrame, final SubsequentProcess subProcess, final String uID) {
		// The dialog is modal, so a caller that shows it is blocked until OK or Cancel hides it;
		// only then is getProcess() meaningful.
		super(parentFrame, true);
		this.frame = parentFrame;
		this.processUID = uID;
		setTitle(Messages.getString("config.dialog.subsequentprocess.add.change.title")); //$NON-NLS-1$
		// Must run before the values are filled in: it creates the process and param fields and
		// fills defaultProcess with one checkbox per default process.
		initComponents();
		if (subProcess != null) {
			// init values, if any.
			process.setText(subProcess.getProcess());
			param.setText(subProcess.getDefaultProcessParam());
			List<ProcessI> processes = Document.getInstance().getProcessFactory().getProcesses();
			for (int i = 0; i < processes.size(); i++) {
				ProcessI processItem = processes.get(i);
				// Same filter as in SetDefaultsPanel: only processes with an index below 4 have a
				// checkbox, so defaultProcess.get() returns a box here. When subProcess is given,
				// uID must not be null or equals() throws.
				if (processItem.getProcessName().getProcessIndex() < 4) {
					JCheckBox checkBox = defaultProcess.get(processItem.getProcessName());
					// Ticked only when that process already points at this tool's UID.
					checkBox.setSelected(uID.equals(processItem.getSubsequentProcessUID()));
				}
			}
		}
		Dimension parentDimension;
		// The frame's minimum size is the sizing base; its current size is used only when no
		// minimum is set.
		if (frame.getMinimumSize() == null) {
			parentDimension = frame.getSize();
		} else {
		parentDimension = frame.getMinimumSize();
		}
		this.setMinimumSize(GUIUtils.createRelativeToParent(parentDimension, 0.9, 0.45));
		setSize(GUIUtils.createRelativeToParent(parentDimension, 0.9, 0.45));
		setResizable(true);
		setLocationRelativeTo(frame);
	}


	/**
	 * Inits the dialogs components, builds the panel and assigns it to the dialog.
	 */
	private void initComponents() {
		JPanel panel = new JPanel(new BorderLayout());
		panel = ComponentUtils.setTitledFocusableBorder(panel, Messages.getString("config.dialog.subsequentprocess.title")); //$NON-NLS-1$
		getContentPane().add(panel);

		//add the main sequential panel
		panel.add(buildCenterPanel(), BorderLayout.NORTH);
		//add the button panel
		panel.add(buildButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Inits the dialogs center panel.
	 *
	 * @return the center panel
	 */
	private JComponent buildCenterPanel() {
		process = new JTextField();
		process.addFocusListener(ComponentUtils.createFocusListenerFor(process));
		param = new JTextField();
		param.addFocusListener(ComponentUtils.createFocusListenerFor(param));

		searchProcessButton = new IconButton();
		// The action is handed this dialog as its SelectedFileHandler, so a chosen file comes back
		// through setFileToLoad.
		searchProcessButton.setAction(Document.getInstance().getActionFactory().createSelectProcess(this));

		// Order matters: SetApplicationPanel adds defaultsPanel, process, param and
		// searchProcessButton to its grid, so all four must exist before it is built.
		defaultsPanel = new SetDefaultsPanel();
		SetApplicationPanel applicationPanel = new SetApplicationPanel();
		JPanel center = new JPanel();
		center.setLayout(new BorderLayout());
		center.add(applicationPanel, BorderLayout.CENTER);

		return center;
	}


	/**
	 * Inits the dialogs button-panel.
	 *
	 * @return the panel
	 */
	protected JComponent buildButtonPanel() {
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		// Buttons centered
		JPanel buttonBar = new JPanel();
		content.add(buttonBar, BorderLayout.CENTER);
		buttonBar.setLayout(new FlowLayout(FlowLayout.CENTER));

		// Build the OK button
		okButton = new IconButton("config.dialog.subsequentprocess.option0"); //$NON-NLS-1$

		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {
				// An empty application path keeps the dialog open and leaves status untouched.
				if (!isProcessChoosed()) {
					Document.getInstance().showMessageDialogText(frame,
									Messages.getString("config.dialog.subsequentprocess.nosubsequentprocess")); //$NON-NLS-1$
					return;
				}

				//OK was pressed;
				SubsequentProcessDialog.this.status = JOptionPane.OK_OPTION;
				//store or remove the assignment to default process in question
				Set<Map.Entry<ProcessName, JCheckBox>> entrySet = SubsequentProcessDialog.this.defaultProcess.entrySet();
				// Ticked box: this tool becomes that process's subsequent process. Unticked box:
				// the link is cleared only if it points at this tool, so links to other tools
				// survive.
				for (Map.Entry<ProcessName, JCheckBox> entry : entrySet) {
					ProcessI processInstance = Document.getInstance().getProcessFactory().getProcess(entry.getKey());
					if (entry.getValue().isSelected()) {
						if (processInstance.getProcessName().getProcessIndex() < 4) {
							// we add only default subsequent settings for external tool processes
							processInstance.setSubsequentProcessUID(SubsequentProcessDialog.this.processUID);
						}
					}
					else
						if (processInstance.getSubsequentProcessUID() != null && processInstance.getSubsequentProcessUID().equals(processUID)) {
						processInstance.setSubsequentProcessUID(null);
					}
				}
				//we can dispose now
				SubsequentProcessDialog.this.setVisible(false);
			}
		});

		buttonBar.add(okButton);

		OkAction okAction = new OkAction();
		// Enter anywhere in the dialog window triggers OK.
		InputMap inputMap = okButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction"); //$NON-NLS-1$
		ActionMap actionMap = okButton.getActionMap();
		actionMap.put("okAction", okAction); //$NON-NLS-1$

		inputMap = okButton.getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "okAction"); //$NON-NLS-1$


		// Build the cancel button
		cancelButton = new IconButton("config.dialog.subsequentprocess.option1"); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent evt) {
				//Cancel was pressed;
				SubsequentProcessDialog.this.status = JOptionPane.CANCEL_OPTION;
				//we can dispose now
				SubsequentProcessDialog.this.setVisible(false);
			}

		});
		buttonBar.add(cancelButton);
		CancelAction cancelAction = new CancelAction();
		inputMap = cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Escape anywhere in the dialog window cancels.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction"); //$NON-NLS-1$
		actionMap = cancelButton.getActionMap();
		actionMap.put("cancelAction", cancelAction); //$NON-NLS-1$

		inputMap = cancelButton.getInputMap(JComponent.WHEN_FOCUSED);
		// A WHEN_FOCUSED binding wins over a window-wide one, so Enter on a focused Cancel button
		// cancels instead of confirming.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cancelAction"); //$NON-NLS-1$

		return content;
	}

	private boolean isProcessChoosed() {
		// Only an empty text counts as no choice; text of blanks alone passes.
		return process.getText() != null && process.getText().length() > 0;
	}

	/**
	 * {@inheritDoc} - we doen't support file setting here
	 */
	public File getLastFolder() {
		// No starting folder is offered to the chooser.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFileToLoad(final File fileToLoad) {
		// A null file leaves the current path as it is.
		if (fileToLoad != null) {
			process.setText(fileToLoad.getAbsolutePath());
		}
	}

	/**
	 * {@inheritDoc} - we don't support more than one file
	 */
	public void setFilesToLoad(final File[] filesToLoad) {
	}

	/**
	 * Returns the subsequent process that has been created or changed.
	 *
	 * @return the modified process, or <code>null</code> if the
	 * dialog was cancelled.
	 */
	public SubsequentProcess getProcess() {
		// status becomes OK only in the OK listener after the path check; closing the window any
		// other way keeps CANCEL and yields null.
		if (status == JOptionPane.CANCEL_OPTION) {
			return null;
		}

    // Each call builds a new object from the current field texts and the UID given to the
    // constructor.
    return new SubsequentProcess(process.getText(), param.getText(),
      processUID);
	}


	/**
	 * Panel with subsequent information settings
	 */
	private class SetApplicationPanel extends GridBagPanel {

		/**
		 * Default serial version UID
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Create a new instance
		 */
		public SetApplicationPanel() {
			JLabel processLabel = new JLabel("  " + Messages.getString("config.dialog.subsequentprocess.application") + " ");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			processLabel.setLabelFor(process);

			JLabel parameterLabel = new JLabel("  " + Messages.getString("config.dialog.subsequentprocess.application.parameter") + " ");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			parameterLabel.setLabelFor(param);

			//add to panel
			Insets insets = new Insets(5, 5, 5, 5);
			Insets indentLeft = new Insets(5, 15, 5, 5); // to indent
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = indentLeft;
			addComponent(this, processLabel, gbc);
			addComponent(this, processLabel, gbc);
			gbc.gridx = 2;
			gbc.insets = insets;
			addComponent(this, process, gbc);

			gbc.gridx = 4;
			gbc.insets = new Insets(5, 5, 5, 15);
			addComponent(this, searchProcessButton, gbc);

			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.insets = indentLeft;
			addComponent(this, parameterLabel, gbc);
			gbc.gridx = 2;
			gbc.insets = insets;
			addComponent(this, param, gbc);

			gbc.gridy = 4;
			gbc.gridwidth = 3;
			gbc.insets = indentLeft;
			addComponent(this, defaultsPanel, gbc);

			// layout grid
			getGridBagLayout().layoutContainer(this);
			// Column 2, which holds the text fields, takes all extra width; the other columns keep
			// their preferred size.
			double[] colWeights = {0.0, 0.0, 1.0, 0.0, 0.0};
			getGridBagLayout().columnWeights = colWeights;
		}

	}


	/**
	 * Panel with default settings those relates to specific external tools
	 */
	private class SetDefaultsPanel extends GridBagPanel {

		/**
		 * Default serial version UID
		 */
		private static final long serialVersionUID = 1L;


		/**
		 * Create a new instance
		 */
		public SetDefaultsPanel() {
			setResizable(true);
			setBorder(ComponentUtils.createTitledCurvedBorder("subsequentprocess.defaultsettings")); //$NON-NLS-1$
			List<ProcessI> processes = Document.getInstance().getProcessFactory().getProcesses();
			for (int i = 0; i < processes.size(); i++) {
				ProcessI processItem = processes.get(i);
				// we add only default subsequent settings for external tool processes
				if (processItem.getProcessName().getProcessIndex() < 4) {
					// The label key is built from the process name, so each listed process needs a
					// matching message entry.
					JCheckBox aProcessCheckBox = new JCheckBox(" " + Messages.getString("config.dialog.subsequentprocess.defaultsettings." + processItem.getProcessName().getName()));  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
					JPanel aProcessCheckBoxPanel = ComponentUtils.layoutCheckbox(aProcessCheckBox);
					defaultProcess.put(processItem.getProcessName(), aProcessCheckBox);
					// i is the index in the full process list, laid out in two columns: i = 3 goes
					// to column 1, row 1. Skipped processes leave their cell empty.
					this.add(aProcessCheckBoxPanel, new GridBagConstraints(i % 2, i / 2, 1, 1, 0.0, 1, GridBagConstraints.SOUTHWEST,
						GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
				}
			}
		}

	}


	/**
	 * wraps okButton.doClick() into AbstractAction
	 */
	private class OkAction extends AbstractAction {

		/**
		 * default serialVersionUID
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent event) {
			// Keyboard activation goes through doClick, so the Enter key gets the same path check
			// as a mouse click.
			okButton.doClick();
		}

	}

	/**
	 * wraps cancelButton.doClick() into AbstractAction
	 */
	private class CancelAction extends AbstractAction {

		/**
		 * defautl serialVersionUID
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(final ActionEvent event) {
			cancelButton.doClick();
		}

	}

}
