/*
 * Builds the decryption step's target-folder page by placing a yes/no radio pair for "extract zip
 * after decrypt" above the inherited target-folder panel. Licence entries under
 * PROCESS_DECRYPT_TARGETFOLDER decide whether that pair is shown, enabled or forced to "no". A
 * radio click pushes the choice into the SelectTargetDir step through actionPerformed, and
 * stateChanged pushes the step's current value back into the buttons. The constructor registers
 * the view as an observer of LocaleChanger, and propertyChange rebuilds every component and lays
 * the page out again so labels and mnemonics are re-read from Messages.
 */
package de.dalrefen.ecard.client.decrypt.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.decrypt.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.step.AbstractSelectTargetDirView;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelectTargetDirView extends AbstractSelectTargetDirView implements ActionListener, PropertyChangeListener {

	protected static final Logger LOG = LogManager.getLogger(SelectTargetDirView.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Cached typed view of the inherited step; transient, so after deserialisation it is null
	 * until getStep fills it again from super.step.
	 */
	private transient SelectTargetDir decryptStep;

	private AccessibleRadioButton unzipYes;

	private AccessibleRadioButton unzipNo;
	
	/**
	 * Licence key prefix; "/unzip" and "/targetfolder" are appended to look up the two licences
	 * used on this page.
	 */
	private static final String PROCESS_DECRYPT_TARGETFOLDER = "process/decrypt/targetfolder";

	public SelectTargetDirView(SelectTargetDir step) {
		super(step);
		LOG.trace("decrypt : selecttargetfolder");
		LocaleChanger.getInstance().addObserver(this);
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		LOG.trace("decrypt : selecttargetfolder");
		unzipYes = new AccessibleRadioButton(Messages.getString("radiobutton.yes"));
		// The mnemonic is the first character of the localised string, so an empty message text
		// would throw StringIndexOutOfBoundsException here.
		unzipYes.setMnemonic(Messages.getString("radiobutton.yes.mnemonic").charAt(0));
		unzipYes.addActionListener(this);

		unzipNo = new AccessibleRadioButton(Messages.getString("radiobutton.no"));
		unzipNo.setMnemonic(Messages.getString("radiobutton.no.mnemonic").charAt(0));
		unzipNo.addActionListener(this);

		// The group makes the two buttons mutually exclusive; neither is selected until
		// stateChanged syncs them from the step or the licence check forces "no".
		ButtonGroup group = new ButtonGroup();
		group.add(unzipYes);
		group.add(unzipNo);
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
		LicenceTyp unzipLicence = productFunctions
				.getLicence(PROCESS_DECRYPT_TARGETFOLDER + "/unzip");
		// When the unzip licence is not visible the whole unzip panel is left out, and only the
		// superclass panel is shown.
		if (unzipLicence.isVisible()) {
			content.add(createUnzipComponents(), BorderLayout.NORTH);
		}
		content.add(super.createContentPanel(), BorderLayout.CENTER);
		return content;
	}

	private GridBagPanel createUnzipComponents() {
		GridBagPanel content = new GridBagPanel();
		content.setBorder(ComponentUtils.createTitledCurvedBorderForTitle(
				Messages.getString("step.selecttargetfolder.targetdir.extractzipafterdecrypt.title")));
		content.setFocusable(true);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.insets = new Insets(3, 3, 3, 3);

		ProductFunctions productFunctions = Document.getInstance().getProductFunctions();

		LicenceTyp unzipLicence = productFunctions
				.getLicence(PROCESS_DECRYPT_TARGETFOLDER + "/unzip");
		LicenceTyp targetfolderLicence = productFunctions
				.getLicence(PROCESS_DECRYPT_TARGETFOLDER + "/targetfolder");

		// The label spans both columns in row 0, above the two buttons.
		JComponentUtils.setLookByLicence(
				new AccessibleJLabel(
						Messages.getString("step.selecttargetfolder.targetdir.extractzipafterdecrypt")),
				unzipLicence, content, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		// Row 7 just puts the buttons below the label; GridBagLayout gives empty rows no height,
		// so they sit directly under it.
		gbc.gridy = 7;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.insets = new Insets(5, 3, 5, 3);
		JComponentUtils.setLookByLicence(unzipYes, unzipLicence, content, gbc);

		gbc.gridx = 1;
		JComponentUtils.setLookByLicence(unzipNo, unzipLicence, content, gbc);

		// Without the target-folder licence being usable in the process, the step's target folder
		// type is cleared.
		if (!targetfolderLicence.useInProcess()) {
			step.setTargetFolderTyp(null);
		}
		if (!unzipLicence.isVisible()) {
			unzipYes.setVisible(false);
			unzipNo.setVisible(false);
		}
		// An unusable unzip licence locks the choice to "no" and tells the step so, so extraction
		// stays off whatever was set before.
		if (!unzipLicence.useInProcess()) {
			unzipYes.setEnabled(false);
			unzipNo.setSelected(true);
			getStep().extractZipAfterDecrypt(false);
		}
		return content;
	}

	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// True only when the click came from unzipYes and it is now selected; a click on unzipNo
		// always yields false.
		getStep().extractZipAfterDecrypt(evt.getSource() != null && unzipYes.equals(evt.getSource()) && unzipYes.isSelected());
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		LOG.trace("decrypt : selecttargetfolder");
		// Mirror the step's flag into the buttons before the superclass handles the change.
		if (getStep().isExtractZipAfterDecrypt()) {
			unzipYes.setSelected(true);
		} else {
			unzipNo.setSelected(true);
		}
		super.stateChanged(event);
	}

	protected SelectTargetDir getStep() {
		// Casts once and caches; returns null when the step is not a SelectTargetDir.
		if (decryptStep == null && super.step instanceof SelectTargetDir) {
			decryptStep = (SelectTargetDir) super.step;
		}
		return decryptStep;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		LOG.trace("decrypt : selecttargetfolder");
		// Clear, recreate the components with current texts, lay out again, then revalidate so
		// Swing recomputes the layout.
		removeAll();
		createComponents();
		initGUI();
		revalidate();
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		LOG.trace("decrypt : selecttargetfolder");
		// Activation needs no work beyond the superclass; only a debug log is written.
		if (active) {
			LOG.debug("set active : decrypt : selecttargetfolder : nothing to do");
		}
	}
}
