package de.dalrefen.ecard.client.gui.dialog.config.components;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.SelectedFileHandler;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.textfields.TargetFileTextField;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.error.ErrorCode;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents an UI-element for protocoll settings.
 *
 *
 */
public class LoggingPanel extends ConfigComponent implements SelectedFileHandler, ChangeListener {
	/**
	 * Checkbox for enabling/disabling the protocol function.
	 */
	JCheckBox loggingCheckBox;
	/**
	 * Button to open a dir chooser.
	 */
	IconButton bntChooseLogging;
	/**
	 * Textfield to specify the target directory of the protocol file.
	 */
	private final JTextField tfTarget = new TargetFileTextField(200);

	/**
    Das Panel, das die GUI-Elemente enthält.
	 */
	private JPanel content;

	private String tmpTargetFile;

	private boolean tmpUseLogging;

	/**
	 * Default constructor.
	 */
	public LoggingPanel() {
		initContent();
		initGUI();
		// Sets the button and path field to match the checkbox's starting state.
		stateChanged(null);
	}

	/**
	 * Initialization des Blattes.
	 */
	private void initContent() {
		content = new JPanel(new GridBagLayout());
	}

	/**
	 * The panel is laid out using a GridBagLayout.
	 */
	@Override
	public void initGUI() {
		content = ComponentUtils.setTitledFocusableBorder(content, Messages.getString("config.dialog.logging.title")); //$NON-NLS-1$

		loggingCheckBox = new JCheckBox(Messages.getString("config.dialog.logging.checkbox.label")); //$NON-NLS-1$

		String wrappedTooltipText = MultiLineTooltips.wrapToolTip(
						Messages.getString("config.dialog.logging.checkbox.tooltip")); //$NON-NLS-1$
		loggingCheckBox.setToolTipText(wrappedTooltipText);

		JPanel loggingCheckBoxPanel = ComponentUtils.layoutCheckbox(loggingCheckBox);
		content.add(loggingCheckBoxPanel, new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
						new Insets(5, 15, 5, 5), 0, 0));

		JLabel chooseLoggingLabel = new JLabel(Messages.getString("config.dialog.logging.dir.label")); //$NON-NLS-1$
		String wrappedTooltip = MultiLineTooltips.wrapToolTip(Messages.getString("config.dialog.logging.dir.tooltip")); //$NON-NLS-1$
		chooseLoggingLabel.setToolTipText(wrappedTooltip);
		chooseLoggingLabel.setLabelFor(tfTarget);

		content.add(chooseLoggingLabel, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(5, 20, 5, 5), 0, 0));

		tfTarget.setFont(UIManager.getFont("Label.font")); //$NON-NLS-1$

		// A minimum width of 400 keeps a path readable when the grid shrinks; the height stays the
		// preferred one.
		tfTarget.setMinimumSize(new Dimension(400, (int) tfTarget.getPreferredSize().getHeight()));

		content.add(tfTarget, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5,
						5, 5, 5), 0, 0));

		// the choose logging button
		bntChooseLogging = new IconButton();
		bntChooseLogging.setAction(Document.getInstance().getActionFactory()
						.createSelectFile(this, "action.logging.button.choose", JFileChooser.DIRECTORIES_ONLY, false, false)); //$NON-NLS-1$
		bntChooseLogging.setFocusPainted(true);
		bntChooseLogging.setVerticalTextPosition(SwingConstants.CENTER);
		bntChooseLogging.setHorizontalTextPosition(SwingConstants.TRAILING);

		content.add(bntChooseLogging, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5,
						5, 5), 0, 0));

		loggingCheckBox.addChangeListener(evt -> {
			if (evt != null) {
				// The button and field follow the checkbox only while the protocol setting is
				// editable; otherwise their enabled state is left as it is.
				if (evt.getSource().equals(loggingCheckBox) && Document.getInstance().getProductFunctions().enableGeneralActionsSettingsProtocol().isEditable()) {
					bntChooseLogging.setEnabled(loggingCheckBox.isSelected());
					tfTarget.setEnabled(loggingCheckBox.isSelected());
				}
			}
		});
	}

	/**
	 * Liefert die Protokolldatei.
	 *
	 * @return Den absoluten Pfad zur Protokolldatei.
	 */
	public String getProtocolFile() {
		return tfTarget.getText();
	}

	/**
	 * Setzt die Protokolldatei.
	 *
	 * @param protocolFile
	 *            Den absoluten Pfad zur Protokolldatei.
	 */
	public void setProtocolFile(final String protocolFile) {
		tfTarget.setText(protocolFile);
		tfTarget.setToolTipText(protocolFile);
	}

	/**
	 * Liefert die Protokollstufe.
	 *
	 * @return Die Protokollstufe.
	 */
	public DebugLevel getProtocolLevel() {
		// Only two levels come out: a ticked box gives debug, so a stored error, warning or info
		// level reads back as debug.
		if (loggingCheckBox.isSelected()) {
			return DebugLevel.debug;
		}
		return DebugLevel.none;
	}

	/**
	 * Setzt die Protokollstufe.
	 *
	 * @param level
	 *            Die Protokollstufe.
	 */
	public void setProtocolLevel(final DebugLevel level) {
		// level must not be null; switching on a null enum throws. Every level except those
		// listed, including none, clears the box.
		switch (level) {
		case error:
		case warning:
		case info:
		case debug:
			loggingCheckBox.setSelected(true);
			break;
		default:
			loggingCheckBox.setSelected(false);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#getView
	 * ()
	 */
	@Override
	public JComponent getView() {
		return content;
	}

	// From SelectedFileHandler

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.action.SelectedFileHandler#getLastFolder()
	 */
	@Override
	public File getLastFolder() {
		// The parent folder is returned so the chooser opens where the current target lies. null
		// means no existing parent is known.
		if (tfTarget.getText() != null) {
			File tempFile = new File(tfTarget.getText());
			// have to set the parent file -- otherwise we
			// will have the file name as a directory in the selection
			// component
			if ((tempFile.getParentFile() != null) && tempFile.getParentFile().exists()) {
				return tempFile.getParentFile();
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.action.SelectedFileHandler#setFileToLoad(
	 * java.io.File)
	 */
	@Override
	public void setFileToLoad(final File fileToLoad) {
		if (fileToLoad == null) return;
		// If directory does not exists it should be created automatically
		if (!fileToLoad.exists()) {
			try {
				// mkdirs also creates missing parent folders. If the directory cannot be created,
				// the field goes back to the protocol file from Config and the chosen path is
				// dropped.
				if (!fileToLoad.mkdirs()) {
					throw new IllegalStateException(fileToLoad.getAbsolutePath());
				}
			} catch (Exception e) {
				Document.getInstance().reportError(ErrorCode.OUTPUT_DIR_NOT_FOUND, false, new Object[] { fileToLoad });
				final String protocollFile = Config.getInstance().getProtocolFile();
				tfTarget.setText(protocollFile);
				tfTarget.setToolTipText(protocollFile);
				return;
			}
		}
		tfTarget.setText(fileToLoad.getAbsolutePath());
		tfTarget.setToolTipText(fileToLoad.getAbsolutePath());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.action.SelectedFileHandler#setFilesToLoad(
	 * java.io.File[])
	 */
	@Override
	public void setFilesToLoad(final File[] files) {
		// nothing to do here...
	}

	/**
	 * Change the state of the checkbox.
	 *
	 * @param loggingEnabled
	 *            <code>true</code>, then the checkbox is set.
	 */
	public void useLogging(final boolean loggingEnabled) {
		loggingCheckBox.setSelected(loggingEnabled);
	}

	/**
	 * Check the state of the checkbox.
	 */
	public boolean useLogging() {
		return loggingCheckBox.isSelected();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
	 * )
	 */
	@Override
	public void stateChanged(final ChangeEvent event) {
		bntChooseLogging.setEnabled(loggingCheckBox.isSelected());
		tfTarget.setEnabled(loggingCheckBox.isSelected());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#
	 * getContentPane()
	 */
	@Override
	protected JComponent getContentPane() {
		return content;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#
	 * restoreValues()
	 */
	@Override
	protected void restoreValues() {
		// Puts back the values from the last storeValues; before any store these are an unticked
		// box and a null path.
		loggingCheckBox.setSelected(tmpUseLogging);
		tfTarget.setText(tmpTargetFile);
		tfTarget.setToolTipText(tmpTargetFile);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#
	 * storeValues()
	 */
	@Override
	protected void storeValues() {
		tmpUseLogging = loggingCheckBox.isSelected();
		tmpTargetFile = tfTarget.getText();
	}
}
