package de.dalrefen.ecard.client.encrypt.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.encrypt.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.step.AbstractSelectTargetDirView;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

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

/**
* 4. Schritt "Zielordner auswählen". Die View enthält die Steuerelemente um den Zielordner und einen
* lokalen Arbeitsbereich auszuwählen
**/
public class SelectTargetDirView extends AbstractSelectTargetDirView implements ActionListener, PropertyChangeListener {

	/**
	 * generated default serial version uid
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * contains the positive packSourceBeforeEncrypt component 
	 */
	private AccessibleRadioButton packSourceBeforeEncryptYes;
	
	/**
	 * contains the negative packSourceBeforeEncrypt component
	 */
	private AccessibleRadioButton packSourceBeforeEncryptNo;
	
	/**
	 * the SelectTargetDir to get the functions of the encrypt process 
	 */
	private transient SelectTargetDir selectTargetDirStep;
	
	/**
	 * the licence key of the encrypt target folder step
	 */
	private static final String PROCESS_ENCRYPT_TARGETFOLDER = "process/encrypt/targetfolder"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * 
	 * @param step
	 *            n-er Schritt
	 */
	public SelectTargetDirView(SelectTargetDir step) {
		// Registers this view with the LocaleChanger so it can be notified when the locale
		// changes.
		super(step);
		//LocaleChanger observer entry
		LocaleChanger.getInstance().addObserver(this);
	}

	/**
	 * erzeugt die Komponenten
	 */
	@Override
	protected void createComponents() {
		super.createComponents();
		
		this.packSourceBeforeEncryptYes = new AccessibleRadioButton(
			Messages.getString("radiobutton.yes")); //$NON-NLS-1$
		this.packSourceBeforeEncryptYes.setMnemonic(
			Messages.getString("radiobutton.yes.mnemonic").charAt(0)); //$NON-NLS-1$
		// Both radio buttons are initialised from this single read of the step, so exactly one of
		// them starts selected.
		final boolean pack = getStep().isPackSourceBeforeEncrypt();
		this.packSourceBeforeEncryptYes.setSelected(pack);
		// A ChangeListener fires on every button-model change, including rollover and press, so
		// the step may receive the same value repeatedly. It must tolerate repeated calls.
		this.packSourceBeforeEncryptYes.addChangeListener(changeEvent -> this.getStep()
			.packSourceBeforeEncrypt(this.packSourceBeforeEncryptYes.isSelected()));

		this.packSourceBeforeEncryptNo = new AccessibleRadioButton(
			Messages.getString("radiobutton.no")); //$NON-NLS-1$
		this.packSourceBeforeEncryptNo.setMnemonic(
			Messages.getString("radiobutton.no.mnemonic").charAt(0)); //$NON-NLS-1$
		this.packSourceBeforeEncryptNo.setSelected(!pack);
		// The No button passes the negation of its own state. For both buttons, true always means
		// "pack before encrypting".
		this.packSourceBeforeEncryptNo.addChangeListener(changeEvent -> this.getStep()
			.packSourceBeforeEncrypt(!this.packSourceBeforeEncryptNo.isSelected()));

		// The group makes the buttons mutually exclusive. Selecting one deselects the other, which
		// fires both change listeners.
		final ButtonGroup group = new ButtonGroup();
		group.add(this.packSourceBeforeEncryptYes);
		group.add(this.packSourceBeforeEncryptNo);
	}

	/**
	 * erzeugt das Panel mit den Bedienelementen für den 4 Schritt "Zielordner auswählen". setzt 
	 * gleichzeitig die Berechtigungen für die zu nutzenden Funktionen der Produktlizenz und 
	 * bezieht diese Content ein
	 * 
	 * @return JPanel
	 *            mit den Bedienelementen für den 4 Schritt "Zielordner auswählen"
	 */
	@Override
	protected JPanel createContentPanel() {
		final JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
		// The createzip licence decides whether the pack panel is added at all. The targetfolder
		// licence decides whether a target folder type is kept.
		final LicenceTyp createzipLicence = Document.getInstance().getProductFunctions()
			.getLicence("process/encrypt/targetfolder/createzip"); //$NON-NLS-1$
		final LicenceTyp targetfolderLicence = Document.getInstance().getProductFunctions()
			.getLicence("process/encrypt/targetfolder/targetfolder"); //$NON-NLS-1$
		if (createzipLicence.isVisible()) {
			content.add(createZipComponents(), BorderLayout.NORTH);
		}
		content.add(super.createContentPanel(), BorderLayout.CENTER);
		// Without the targetfolder licence in the process, the step's target folder type is reset
		// to null.
		if (!targetfolderLicence.useInProcess()) {
			step.setTargetFolderTyp(null);
		}

		return content;
	}
	
	/**
	 * creates the panel with the components to pack the source files before encryption, shown and 
	 * enabled according to the createzip licence
	 * 
	 * @return GridBagPanel
	 *            the panel with the components for packing the source files
	 * @see LicenceTyp
	 */
	private GridBagPanel createZipComponents() {
		// The createzip licence drives the look of every control in this panel.
		final LicenceTyp licence = Document.getInstance().getProductFunctions()
			.getLicence("process/encrypt/targetfolder/createzip"); //$NON-NLS-1$
		GridBagPanel content = new GridBagPanel();
		final String title = Messages.getString(
			"step.selecttargetfolder.targetdir.packsourcebeforeencrypt.title"); //$NON-NLS-1$
		content.setBorder(
			ComponentUtils.createTitledCurvedBorderForTitle(title));
		content.setFocusable(true);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The label spans both button columns in the top row.
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.ipadx = 0;
		gbc.ipady = 0;	
		gbc.insets = new Insets(3, 3, 3, 3);
		JComponentUtils.setLookByLicence(new AccessibleJLabel(Messages.getString(
			"step.selecttargetfolder.targetdir.packsourcebeforeencrypt")), //$NON-NLS-1$
				licence, content, gbc);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		// GridBagLayout gives empty rows no height, so row 7 only has to come after the label's
		// row 0.
		gbc.gridy = 7;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		gbc.insets = new Insets(5, 3, 5, 3);
		JComponentUtils.setLookByLicence(this.packSourceBeforeEncryptYes, licence, content, gbc);
		gbc.gridx = 1;
		// The buttons sit side by side in columns 0 and 1 of the same row.
		JComponentUtils.setLookByLicence(this.packSourceBeforeEncryptNo, licence, content, gbc);
		if (!licence.isVisible()) {
			this.packSourceBeforeEncryptYes.setVisible(false);
			this.packSourceBeforeEncryptNo.setVisible(false);
		}
		// Without the createzip licence in the process, packing cannot be chosen: No is forced on
		// and Yes disabled. The step is also told false explicitly, so it matches the buttons.
		if (!licence.useInProcess()) {
			this.packSourceBeforeEncryptYes.setEnabled(false);
			this.packSourceBeforeEncryptYes.setSelected(false);
			this.packSourceBeforeEncryptNo.setEnabled(true);
			this.packSourceBeforeEncryptNo.setSelected(true);
			getStep().packSourceBeforeEncrypt(false);
		}
		return content;
	}
	
	/**
	 * passes the selection of the pack radio buttons to the step
	 * 
	 * @param e
	 *            the ActionEvent of the selected element
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Same mapping as the change listeners: true means pack. A null event is ignored.
		if ((e != null) && e.getSource().equals(this.packSourceBeforeEncryptYes)){
			this.getStep().packSourceBeforeEncrypt(
					this.packSourceBeforeEncryptYes.isSelected());
		} else if ((e != null) && e.getSource().equals(this.packSourceBeforeEncryptNo)){
			this.getStep().packSourceBeforeEncrypt(!this.packSourceBeforeEncryptNo.isSelected());
		}
	}

	/**
	 * listener for state changes, updates the pack radio buttons from the step
	 * 
	 * @param event
	 *            the ChangeEvent
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		super.stateChanged(event);
		// Every case except an existing Yes button on a step that wants packing selects No. The No
		// button must therefore already be created whenever this runs.
		if ((this.packSourceBeforeEncryptYes != null) && (this.getStep() != null) 
				&& this.getStep().isPackSourceBeforeEncrypt()) {
			this.packSourceBeforeEncryptYes.setSelected(true);
		} else {
			this.packSourceBeforeEncryptNo.setSelected(true);
		}
	}
	
	/**
	 * gibt den n-en Schritt zurück
	 * 
	 * @return n-ter Schritt typisiert auf SelectTargetDir
	 */
	protected SelectTargetDir getStep() {
		// The cast is cached on the first call where step is a SelectTargetDir. Until then, and
		// for any other step type, this returns null.
		if ((this.selectTargetDirStep == null) && (super.step instanceof SelectTargetDir)) {
			this.selectTargetDirStep = (SelectTargetDir) super.step;
		}
		return this.selectTargetDirStep;
	}

	/**
	 * rebuilds the view, e.g. after the locale has changed
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Order matters: the old controls are removed, then new buttons are built from the step's
		// current state, and only then are they laid out. revalidate makes Swing lay out the new
		// children.
		this.removeAll();
		createComponents();
		initGUI();
		revalidate();
	}

}
