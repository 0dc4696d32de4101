package de.dalrefen.ecard.client.encrypt.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AliasSelectionHandler;
import de.dalrefen.ecard.client.action.RemoveKeyProvidersHandler;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.encrypt.control.step.SelectEncryptCertificates;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.step.CertificatesList;
import de.dalrefen.ecard.client.gui.step.ChooseCertificatesDialog;
import de.dalrefen.ecard.client.gui.view.component.DescriptionPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.SkipStepHandler;
import de.dalrefen.ecard.client.gui.view.component.SkipStepPanel;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.AbstractKeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.AliasListener;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderEntry;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderSource;
import de.dalrefen.ecard.client.model.keyprovider.SoftwareKeyList;
import de.dalrefen.ecard.client.model.keyprovider.TerminalKey;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalListener;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that represents the GUI for the SelectEncryptCertificates step.
 *
 */
public class SelectCertificatesView extends JPanel implements StepChangedListener, AdjustmentListener,
		AliasSelectionHandler, RemoveKeyProvidersHandler, ListSelectionListener, PropertyChangeListener,
		SkipStepHandler, TableModelListener, ActionListener, TerminalListener, AliasListener {

	/** Serial Version UID for serialization compatibility */
	private static final long serialVersionUID = -344247577760697520L;

	private static final Logger LOG = LogManager.getLogger(SelectCertificatesView.class);

	/** Reference to the corresponding step. */
	private final transient SelectEncryptCertificates selectEncryptCertificatesStep;

	/** DescriptionPanel of this step's View. */
	private DescriptionPanel descPanel;
	/** Button for choosing the password use option. */
	private AccessibleRadioButton usePassword;
	/** Button for choosing the certificate use option. */
	private AccessibleRadioButton useCertificate;
	/** Saves all available IFDToggleIconButtons. */
	private final List<IFDCurvedToggleIconButton> ifdList = new ArrayList<>();
	/** Container for the key providers ifd buttons. */
	private JPanel ifdPanel;
	/** A border panel that wraps the ifdPanel. */
	private JPanel ifdBorderPanel;
	/** ScrollPane that wraps the ifd buttons area. */
	private JScrollPane ifdScrollPane;
	/** Container for certificate panel area. */
	private JPanel certificateBorderPanel;
	/**
	 * Button to remove selected aliases from /to the certificate table /from
	 * the selectEncryptCertificatesStep.
	 */
	private IconButton deleteButton;
	/** Button up add new certificates from accessible card readers. */
	protected IconButton reloadCardButton;
	/**
	 * Table showing the key providers to use.
	 */
	private CertificatesList certList;
	/** UI element for skipping step */
	private SkipStepPanel skipStep;
	/** The dialog for choosing certificates. */
	private ChooseCertificatesDialog dialog;

	private static final String ENCRYPT_KEY_PASSWORD = "process/encrypt/key/password";
	private static final String ENCRYPT_KEY_CERTIFICATE = "process/encrypt/key/certificate";
	private static final String ENCRYPT_KEY_CERTIFICATE_SOFTWARE = "process/encrypt/key/certificate/software";

	/**
	 * Creates a new SelectCertificatesView.<br>
	 * Initializes the gui, updates the ifd list, arranges the ifd panel and
	 * lays out the gui.
	 * 
	 * @param selectEncryptCertificatesStep
	 *            The corresponding step.
	 */
	public SelectCertificatesView(SelectEncryptCertificates selectEncryptCertificatesStep) {
		super();
		LOG.trace("encrypt : selectcertificates");
		this.selectEncryptCertificatesStep = selectEncryptCertificatesStep;
		this.selectEncryptCertificatesStep.addStateChangeListener(this);
		LocaleChanger.getInstance().addObserver(this);
		// Order matters: the provider list must exist before initGui builds the table from it.
		// updateIfdList reads usePassword, which only exists after initGui. layoutIfdPanel needs
		// the filled ifdList, and layoutGui needs the populated ifdBorderPanel.
		initKeyProviderList();
		initGui();
		updateIfdList();
		layoutIfdPanel();
		layoutGui();
	}

	private void initKeyProviderList() {
		LOG.trace("encrypt : selectcertificates");
		KeyUsage neededUsage = selectEncryptCertificatesStep.keyUsage;
		ProductFunctions functions = Document.getInstance().getProductFunctions();
		LicenceTyp softwareLicence = functions.getLicence(ENCRYPT_KEY_CERTIFICATE_SOFTWARE);
		// The software key list is offered only when its licence is in use. The terminal key
		// provider is always added.
		if (softwareLicence.useInProcess()) {
			selectEncryptCertificatesStep.getKeyProviderList()
					.add(new SoftwareKeyList(selectEncryptCertificatesStep, neededUsage));
		}
		selectEncryptCertificatesStep.getKeyProviderList()
				.add(new TerminalKey(this, this, selectEncryptCertificatesStep, neededUsage));
	}

	/** Creates and initializes the GUI. */
	private void initGui() {
		LOG.trace("encrypt : selectcertificates : gui");
		descPanel = new DescriptionPanel("step.encrypt.keychooser");

		usePassword = new AccessibleRadioButton(Messages.getString("step.encrypt.keychooser.usePassword.text"),
				Messages.getResource("step.encrypt.keychooser.usePassword.tooltip"));
		usePassword.addActionListener(this);
		boolean isUsePassword = selectEncryptCertificatesStep.usePassword();
		usePassword.setSelected(isUsePassword);
		useCertificate = new AccessibleRadioButton(Messages.getString("step.encrypt.keychooser.useCertificate.text"),
				Messages.getResource("step.encrypt.keychooser.useCertificate.tooltip"));
		useCertificate.addActionListener(this);
		useCertificate.setSelected(!isUsePassword);

		ButtonGroup encryptChoiceGroup = new ButtonGroup();
		encryptChoiceGroup.add(usePassword);
		encryptChoiceGroup.add(useCertificate);

		ifdPanel = new JPanel();
		ifdBorderPanel = new JPanel();
		ifdBorderPanel = ComponentUtils.setTitledFocusableBorder(ifdBorderPanel,
				Messages.getString("step.encrypt.keychooser.title1"));
		ifdScrollPane = new JScrollPane();
		ifdScrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
		ifdScrollPane.setBorder(null);
		ifdScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		Action deleteAction = Document.getInstance().getActionFactory().createRemoveKeyProvidersAction(this);
		deleteButton = new IconButton("action.encrypt.delete");
		deleteButton.addActionListener(deleteAction);

		KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// The Delete key works while any descendant has focus. It runs the same action as the
		// delete button.
		this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(deleteKeyStroke, "deleteAction");
		this.getActionMap().put("deleteAction", deleteAction);

		reloadCardButton = new IconButton();
		reloadCardButton.setAction(Document.getInstance().getActionFactory().createResetCardAction());
		// A step licence that is not visible hides the reload button. One that is visible but not
		// editable only disables it.
		if (!selectEncryptCertificatesStep.getLicenceTyp().isVisible()) {
			reloadCardButton.setVisible(false);
		} else if (!selectEncryptCertificatesStep.getLicenceTyp().isEditable()) {
			reloadCardButton.setEnabled(false);
		}
		reloadCardButton.setText(Messages.getString("action.encrypt.reload.text"));
		certList = new CertificatesList(selectEncryptCertificatesStep.getKeyProviderToUse(),
				Messages.getString("step.encrypt.keychooser.list.header"));
		certList.addListSelectionListener(this);
		certList.getCertTable().getModel().addTableModelListener(this);
		String mnemonic = Messages.getResource("view.step.selectfiles.list.header.mnemonic");
		// Only the first character of the mnemonic resource is used, so that resource must not be
		// empty. It forms a keystroke string such as "alt " plus that character.
		KeyStroke ks = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
		certList.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "selectTable");
		certList.getActionMap().put("selectTable", new SetFocusOnTableAction());

		// While the constructor runs, the view is not yet in a window, so root is null and no
		// dialog is made. A later reinitGUI can create it once the view sits in a JFrame. The null
		// check keeps the first dialog across rebuilds.
		Component root = SwingUtilities.getRoot(this);
		if (root != null && (root instanceof JFrame) && dialog == null) {
			dialog = new ChooseCertificatesDialog((JFrame) root, KeyUsage.ENCRYPT.toString().toLowerCase());
			dialog.addOkAction(Document.getInstance().getActionFactory().createAliasSelectionAction(this, null));
		}
		skipStep = new SkipStepPanel(this);
		// The skip checkbox starts from the step's save-as-standard setting.
		skipStep.getSkipStep().setSelected(selectEncryptCertificatesStep.isSaveAsStandard());
	}

	/** Lays out the complete gui. */
	private void layoutGui() {
		LOG.trace("encrypt : selectcertificates : gui");
		// layoutGui runs again on every rebuild, so old children are removed before the new ones
		// are added.
		removeAll();
		setLayout(new BorderLayout());
		add(layoutDescriptionPanel(), BorderLayout.NORTH);
		add(layoutCenterPanel(), BorderLayout.CENTER);
		add(skipStep, BorderLayout.SOUTH);
		revalidate();
		repaint();
	}

	/*
	 * ################### Start Layout screen divisions ##################
	 */

	/** Contains the password and certificate panel. */
	private JPanel layoutCenterPanel() {
		LOG.trace("encrypt : selectcertificates : gui");
		JPanel centerPanel = new JPanel(new GridBagLayout());
		ProductFunctions functions = Document.getInstance().getProductFunctions();
		LicenceTyp passwordLicence = functions.getLicence(ENCRYPT_KEY_PASSWORD);
		LicenceTyp certificateLicence = functions.getLicence(ENCRYPT_KEY_CERTIFICATE);
		int row = 0;
		JPanel passwordPanel = layoutPasswordPanel();
		centerPanel.add(JComponentUtils.setLookByLicence(passwordPanel, passwordLicence),
				new GridBagConstraints(0, row, 1, 1, 0.2f, 0.2f, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
		row++;
		JPanel certificatePanel = layoutCertificatePanel();
		// The certificate area gets full weight and fills both ways. The password row keeps a
		// smaller share.
		centerPanel.add(JComponentUtils.setLookByLicence(certificatePanel, certificateLicence),
				new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		return centerPanel;
	}

	/** Contains the password radio panel. */
	private JPanel layoutPasswordPanel() {
		LOG.trace("encrypt : selectcertificates : gui");
		JPanel passwordPanel = new JPanel(new GridBagLayout());
		passwordPanel.setBorder(ComponentUtils
				.createTitledCurvedBorderForTitle(Messages.getString("step.encrypt.keychooser.usePassword.title")));
		passwordPanel.add(usePassword, new GridBagConstraints(0, 0, 1, 1, 0.2f, 0.2f, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));
		return passwordPanel;
	}

	/** Contains the certificate radio panel. */
	private JPanel layoutCertificatePanel() {
		LOG.trace("encrypt : selectcertificates : gui");
		certificateBorderPanel = createCertificatePanel(deleteButton, reloadCardButton, certList);
		JPanel center = new JPanel(new BorderLayout());
		center.add(ifdBorderPanel, BorderLayout.NORTH);
		center.add(certificateBorderPanel, BorderLayout.CENTER);
		JPanel certificatePanel = new JPanel(new GridBagLayout());
		certificatePanel.setBorder(ComponentUtils
				.createTitledCurvedBorderForTitle(Messages.getString("step.encrypt.keychooser.useCertificate.title")));
		certificatePanel.add(useCertificate, new GridBagConstraints(0, 0, 1, 1, 0.2f, 0.2f, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0), 0, 0));
		certificatePanel.add(center, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 35, 0, 0), 0, 0));

		return certificatePanel;
	}

	/** Contains the description panel. */
	private JPanel layoutDescriptionPanel() {
		LOG.trace("encrypt : selectcertificates : gui");
		JPanel descriptionPanel = new JPanel(new GridBagLayout());
		descriptionPanel.add(descPanel, new GridBagConstraints(0, 0, 1, 1, 0.2f, 0.2f, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		return descriptionPanel;
	}

	/*
	 * ################### End Layout screen divisions ##################
	 */

	/**
	 * Returns true if the ifdButton should be enabled. This depends on the
	 * licenceTyp and the key provider type. The button is enabled only if the
	 * given KeyProviderEntry is not null and so forth.
	 * 
	 * @param entry
	 * @return true, if the IFDButton is enabled.
	 */
	private boolean isIfdEnabled(KeyProviderEntry entry) {
		LOG.trace("");
		// No entry means disabled. Software providers follow the editable flag of the software
		// licence, card providers are always enabled, and any other source is disabled.
		if (entry == null) {
			return false;
		}
		if (entry.getKeyProviderType() == KeyProviderSource.SOFTWARE) {
			LicenceTyp softwareLicence = Document.getInstance().getProductFunctions()
					.getLicence(ENCRYPT_KEY_CERTIFICATE_SOFTWARE);
			return softwareLicence.isEditable();
		} else if (entry.getKeyProviderType() == KeyProviderSource.CARD) {
			return true;
		}
		return false;
	}

	/*
	 * Button handling related
	 */

	/**
	 * Creates the certificate panel.<br>
	 * 
	 * @param deleteButton
	 * @param reloadCardButton
	 * @return the certificate panel
	 */
	private JPanel createCertificatePanel(JButton deleteButton, IconButton reloadCardButton, JPanel certList) {
		LOG.trace("encrypt : selectcertificates : gui");
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(deleteButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
		buttonPanel.add(reloadCardButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 10), 0, 0));
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		panel.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 10), 0, 0));
		panel.add(certList, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 10), 0, 0));
		return panel;
	}

	/** Updates the IFD button list. */
	private void updateIfdList() {
		LOG.trace("encrypt : selectcertificates");
		// Cleared first because reinitGUI runs this again, and buttons must not be added twice.
		ifdList.clear();
		for (AbstractKeyProvider keyProvider : selectEncryptCertificatesStep.getKeyProviderList()) {
			List<IFDCurvedToggleIconButton> buttons = keyProvider.getIFDCurvedToggleIconButton();
			// Providers that offer no buttons are skipped.
			if (buttons == null) {
				continue;
			}
			for (IFDCurvedToggleIconButton button : buttons) {
				updateIFDButton(button);
				ifdList.add(button);
			}
		}
		LOG.debug("ifdList updated.");
	}

	/**
	 * Updates the GUI for a given IFDCurvedToggleIcon.<br>
	 * If the given button is null, nothing happens.
	 * 
	 * @param button
	 *            The button to update.
	 */
	private void updateIFDButton(IFDCurvedToggleIconButton button) {
		LOG.trace("encrypt : selectcertificates");
		if (button == null) {
			LOG.warn("IFDCurvedToggleIconButton was null!");
			return;
		}
		// A button and its action are both disabled while the password option is selected, or when
		// the provider entry is not usable.
		button.setEnabled(isIfdEnabled(button.getKeyProviderEntry()) && !usePassword.isSelected());
		if (button.getAction() != null) {
			button.getAction().setEnabled(isIfdEnabled(button.getKeyProviderEntry()) && !usePassword.isSelected());
		}
	}

	/** Updates the delete button. */
	private void updateDeleteButton() {
		LOG.trace("encrypt : selectcertificates");
		// Delete is possible only while at least one row is selected.
		deleteButton.setEnabled(!certList.getSelectedKeyProviders().isEmpty());
	}

	/**
	 * Sets up the IFD panel. Updates all IFD buttons and adds them to
	 * ifdScrollPane.
	 */
	private void layoutIfdPanel() {
		LOG.trace("encrypt : selectcertificates");
		LOG.debug("Updating ifdPanel...");
		updateButtonPanel(ifdBorderPanel, ifdPanel, ifdList, ifdScrollPane);
		LOG.debug("ifdPanel updated.");
	}

	/**
	 * Updates the GUI, including the certList, the state of the deleteButton
	 * and the radio buttons.
	 */
	private void updateGui() {
		LOG.trace("encrypt : selectcertificates");
		certList.setKeyProviders(selectEncryptCertificatesStep.getKeyProviderToUse());
		updateDeleteButton();
		// The radio buttons are synced with the step only once the step has a form.
		if (selectEncryptCertificatesStep.getForm() != null) {
			changeRadioComponents();
		}
	}

	/*
	 * ################### Start Interface and listener methods ##################
	 */

	/**
	 * Is called when the state of the corresponding step has changed.
	 * Updates the GUI and resets the skip flag if the step is not complete.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		LOG.trace("encrypt : selectcertificates");
		updateGui();
		// An incomplete step must not stay marked as skipped.
		if (!selectEncryptCertificatesStep.isStateComplete()) {
			selectEncryptCertificatesStep.skipStep(false);
		}
		skipStep.stateChanged(null);
	}

	/**
	 * Fits the scroll panes size to the given panel. Invoked when the user
	 * works with the scrollpane's scrollbar.
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		JScrollBar scrollBar = (JScrollBar) e.getSource();
		// Only the IFD strip's horizontal bar triggers a refit.
		if (scrollBar.equals(ifdScrollPane.getHorizontalScrollBar())) {
			adjustScrollPaneSize(ifdScrollPane, scrollBar, ifdPanel);
		}
	}

	/**
	 * Adds a keyProvider to use to the {@link SelectEncryptCertificates}.
	 *
	 * @param keyProviderToAdd
	 *            The keyProvider to add.
	 * @param alias
	 *            The selected alias for this key provider
	 */
	private void addKeyProviderToUse(KeyProvider keyProviderToAdd, String alias) {
		LOG.trace("encrypt : selectcertificates");
		// The provider is added to the step first, then its alias is recorded there.
		selectEncryptCertificatesStep.addKeyProviderToUse(keyProviderToAdd);
		selectEncryptCertificatesStep.setSelectedAlias(keyProviderToAdd, alias);
		LOG.debug("KeyProviderToUse added to step: {}", keyProviderToAdd.getIFDName());
		LOG.debug("selectedAlias: {}", alias);
	}

	/**
	 * Lays out the given ifd buttons in the given panel, puts the panel into
	 * the scroll pane and adds the scroll pane to the border panel.<br>
	 * The last button takes up the remaining horizontal space.
	 * 
	 * @param borderPanel
	 *            The JPanel that wraps ifdPanel.
	 * @param panel
	 *            for ifd buttons
	 * @param buttons
	 *            List of ifd buttons
	 * @param scrollPane
	 *            for ifd panel
	 * @throws IllegalArgumentException
	 *             if any argument is null
	 */
	protected void updateButtonPanel(JPanel borderPanel, JPanel panel, List<IFDCurvedToggleIconButton> buttons,
			JScrollPane scrollPane) {
		LOG.trace("encrypt : selectcertificates");
		// Any null argument is rejected before the panels are cleared.
		if (borderPanel == null || panel == null || buttons == null || scrollPane == null) {
			throw new IllegalArgumentException("unallowed null value");
		}
		LOG.trace("encrypt : selectcertificates : buttons size : {}", buttons.size());
		borderPanel.removeAll();
		panel.removeAll();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weighty = 1.0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 5, 0, 5);
		for (int i = 0; i < buttons.size(); i++) {
			// Only the last button gets horizontal weight, so all spare width sits to its right
			// and the buttons stay packed to the left. With three buttons, indices 0 and 1 keep
			// weightx 0.0 and index 2 gets 1.0. GridBagLayout copies the constraints on add, so
			// changing gbc here leaves earlier buttons as they were.
			if (i == buttons.size() - 1) {
				gbc.weightx = 1.0;
			}
			panel.add(buttons.get(i), gbc);
		}
		scrollPane.setViewportView(panel);
		adjustScrollPaneSize(scrollPane, scrollPane.getHorizontalScrollBar(), panel);
		borderPanel.setLayout(new GridBagLayout());
		borderPanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

	}

	/**
	 * Creates a focusable label showing that the card is not supported.
	 * 
	 * @return the error label
	 */
	private JLabel createErrorLabel() {
		String errorMessage = Messages.getString("encrypt.selectcertificates.card.not.supported");
		LOG.debug(errorMessage);
		JLabel label = new JLabel(errorMessage);
		label.setFocusable(true);
		label.addFocusListener(ComponentUtils.createFocusListenerFor(label));
		return label;
	}

	/**
	 * Fits the scroll panes size to the given panel.
	 * 
	 * @param scrollPane
	 * @param scrollBar
	 * @param panel
	 */
	protected void adjustScrollPaneSize(JScrollPane scrollPane, JScrollBar scrollBar, JPanel panel) {
		Dimension preferredPanelSize = panel.getPreferredSize();
		// Height is the panel's preferred height plus room for the horizontal scrollbar, so the
		// bar never covers the buttons. A 300x40 panel with a 12 pixel bar gives a 300x52 scroll
		// pane.
		int height = (int) preferredPanelSize.getHeight();
		height += scrollBar.getPreferredSize().getHeight();
		scrollPane.setMinimumSize(new Dimension((int) preferredPanelSize.getWidth(), height));
		// Preferred size is pinned to the minimum so the layout neither shrinks nor stretches the
		// IFD strip.
		scrollPane.setPreferredSize(scrollPane.getMinimumSize());
	}

	@Override
	public void aliasSelected(String alias) {
		// This handler only logs; alias picks arrive through aliasWasSelected.
		LOG.warn("The aliasSelected(String alias) method should not be called in this class as it is not implemented!");
	}

	/**
	 * Invoked when an alias was selected. This is manually and only from the
	 * ChooseCertificatesDialog.
	 * <ul>
	 * <li>Gets the currently selected KeyProvider.</li>
	 * <li>Sets the alias chosen in the dialog as its selected alias.</li>
	 * <li>Adds the KeyProvider to step, thus updating the GUI.</li>
	 * </ul>
	 * 
	 * @see ChooseCertificatesDialog
	 */
	@Override
	public void aliasWasSelected() {
		LOG.trace("encrypt : selectcertificates");
		// The dialog supplies both the provider and the alias. With no provider chosen, the step
		// is left unchanged and the dialog stays open.
		KeyProvider selectedKeyProvider = dialog.getCurrentlySelectedKeyProvider();
		if (selectedKeyProvider == null) {
			LOG.warn("An alias was selected even though no KeyProvider was chosen!");
			return;
		}
		selectedKeyProvider.setSelectedAlias(dialog.getSelectedAlias());
		dialog.setKeyProvider(null);
		dialog.setVisible(false);
		addKeyProviderToUse(selectedKeyProvider, dialog.getSelectedAlias());
	}

	/**
	 * Removes the key providers selected in the table from the
	 * {@link SelectEncryptCertificates}.
	 */
	@Override
	public void removeSelectedKeyProviders() {
		LOG.trace("encrypt : selectcertificates");
		LOG.debug("Removing selected KeyProviders...");
		List<KeyProvider> selectedKeyProviders = certList.getSelectedKeyProviders();
		// A null or empty selection removes nothing.
		if (selectedKeyProviders == null || selectedKeyProviders.isEmpty()) {
			LOG.debug("No KeyProviders were selected.");
			return;
		}
		for (KeyProvider keyProvider : selectedKeyProviders) {
			if (keyProvider != null) {
				selectEncryptCertificatesStep.removeKeyProviderToUse(keyProvider);
			}
		}
		// The count is the size of the selection, including any null entries skipped above.
		LOG.debug("{}{}", selectedKeyProviders.size(), " selected KeyProvider(s) was/were removed.");
	}

	/**
	 * Is invoked when the selection of the keyprovider table changes. Updates
	 * the delete button.
	 * 
	 * @param e
	 *            The ListSelectionEvent.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		LOG.trace("encrypt : selectcertificates");
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		// Only events from the certificate table's own selection model count. Intermediate drag
		// events are ignored until the selection settles.
		if (lsm != null && certList != null && certList.isSelectionModelTheSame(lsm)) {
			if (!lsm.getValueIsAdjusting()) {
				updateDeleteButton();
			}
		}
	}

	/**
	 * Invoked when a PropertyChangeEvent occurs. Reinitializes the GUI.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		LOG.trace("encrypt : selectcertificates");
		reinitGUI();
	}

	/**
	 * Reinitializes the GUI.
	 */
	private void reinitGUI() {
		LOG.trace("encrypt : selectcertificates");
		// Every component is created anew, and its listeners are registered again on the new
		// instances.
		initGui();
		updateIfdList();
		layoutIfdPanel();
		layoutGui();
		// Runs after the layout so that changeRadioComponents enables or disables the freshly
		// built panels, not the discarded ones.
		updateGui();
	}

	/*
	 * ################### Start Methods of SkipHandler Interface
	 * ##################
	 */

	@Override
	public SkippableStep getSkippableStep() {
		return selectEncryptCertificatesStep;
	}

	@Override
	public boolean getSkipStep() {
		return selectEncryptCertificatesStep.skipStep();
	}

	@Override
	public void setSkipStep(boolean skip) {
		selectEncryptCertificatesStep.skipStep(skip);
		// stateChanged may at once clear the flag again: when the step is not complete, asking to
		// skip it is undone and the checkbox shows false.
		stateChanged(null);
	}

	/*
	 * ################### End Methods of SkipHandler Interface
	 * ##################
	 */

	/**
	 * Checks whether the step is complete.<br>
	 * If the password option is selected, the step is complete.
	 * Otherwise <code>isStateComplete()</code> of the {@link SelectEncryptCertificates} is evaluated.
	 * @return true, if the step is complete.
	 */
	public boolean isStepComplete() {
		LOG.trace("encrypt : selectcertificates");
		// With the password option, the step counts as complete whatever certificates are listed.
		if (usePassword.isSelected()) {
			return true;
		}
		return selectEncryptCertificatesStep.isStateComplete();
	}

	/** When activated, logs the first enabled, visible and focusable IFD button. */
	public void setActive(boolean active) {
		LOG.trace("encrypt : selectcertificates");
		if (!active) {
			return;
		}
		LOG.debug("set active : encrypt : selectcertificates");
		// Deferred to the event queue so it sees the buttons after pending layout. It only logs
		// the first usable button.
		SwingUtilities.invokeLater( () -> {
			if (ifdList.isEmpty()) {
				return;
			}
			for (IFDCurvedToggleIconButton button : ifdList) {
				if (!button.isEnabled() || !button.isVisible() || !button.isFocusable()) {
					continue;
				}
				LOG.info("Speicherort : {}", button.getText());
				break;
			}
		});
	}

	/**
	 * The action bound to the table's keyboard accelerator. It currently does
	 * nothing.
	 */
	private class SetFocusOnTableAction extends AbstractAction {

		/** Serial Version UID for serialization compatibility */
		private static final long serialVersionUID = -6664838861129574418L;

		public SetFocusOnTableAction() {
		}

		@Override
		public void actionPerformed(ActionEvent event) {
		}
	}

	/*
	 * ##################### Start Interface Implementations ##################
	 */

	@Override
	public void tableChanged(TableModelEvent e) {
		if (ifdList.isEmpty()) {
			return;
		}
		// Logs the first usable IFD button only when the table has just become empty.
		if (certList.getCertTable().getRowCount() == 0) {
			for (IFDCurvedToggleIconButton button : ifdList) {
				if (!button.isEnabled() || !button.isVisible() || !button.isFocusable()) {
					continue;
				}
				LOG.info("Speicherort : {}", button.getText());
				break;
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both radio buttons share this listener. The password button's state alone decides the
		// choice, since the ButtonGroup keeps the two exclusive.
		selectEncryptCertificatesStep.usePassword(usePassword.isSelected());
		stateChanged(null);
	}

	private void changeRadioComponents() {
		if (selectEncryptCertificatesStep.usePassword()) {
			usePassword.setSelected(true);
			// Writes back the value just read, so the step and the radio buttons agree.
			selectEncryptCertificatesStep.usePassword(true);
			// With the password option, the whole certificate area and the IFD strip are disabled.
			JComponentUtils.disableAllComponents(certificateBorderPanel);
			JComponentUtils.disableAllComponents(ifdPanel);
		} else {
			useCertificate.setSelected(true);
			selectEncryptCertificatesStep.usePassword(false);
			JComponentUtils.enableAllComponents(certificateBorderPanel);
			JComponentUtils.enableAllComponents(ifdPanel);
			// enableAllComponents also enables buttons that isIfdEnabled rejects, so each IFD
			// button's own rule is applied again after it. Keep this order.
			for (IFDCurvedToggleIconButton button : ifdList) {
				updateIFDButton(button);
			}
		}
	}

	/**
	 * Selects the fitting alias from the given keyProvider and, if needed, opens the ChooserDialog.
	 * 
	 * @param keyProvider the keyProvider
	 */
	private void makeAliasSelection(KeyProvider keyProvider) {
		if (keyProvider == null) {
			return;
		}
		LOG.info("select KeyProvider : {}", keyProvider.getIFDName());
		List<String> aliases = keyProvider.getAllAliases();
		// No aliases: nothing is added. Exactly one: it is taken without asking. Several: the user
		// picks one in the chooser.
		if (aliases.isEmpty()) {
			return;
		}
		if (aliases.size() == 1) {
			keyProvider.setSelectedAlias(aliases.get(0));
			addKeyProviderToUse(keyProvider, aliases.get(0));
		} else {
			showChooser(keyProvider);
		}
	}

	/**
	 * Opens the dialog that let the user choose the certificate to use.<br>
	 * The dialog is shown at the screen location of this view.
	 * 
	 * @param keyProvider the keyProvider containing the fitting aliases
	 */
	private void showChooser(KeyProvider keyProvider) {
		// getLocationOnScreen throws IllegalComponentStateException unless the view is showing, so
		// this must only run while the view is visible.
		Component root = SwingUtilities.getRoot(this);
		if (dialog == null && root instanceof JFrame) {
			dialog = new ChooseCertificatesDialog((JFrame) root, KeyUsage.ENCRYPT.toString().toLowerCase());
			dialog.addOkAction(Document.getInstance().getActionFactory().createAliasSelectionAction(this, null));
		}
		dialog.setLocation(getLocationOnScreen());
		dialog.setKeyProvider(keyProvider);
		dialog.setVisible(true);
	}

	/**
	 * Is invoked when a terminal is added.<br>
	 * Calls {@link #reinitGUI()}.
	 * 
	 * @param terminal the model of the added terminal
	 * @see reinitGUI
	 * @see terminalRemoved
	 */
	@Override
	public void terminalAdded(TerminalModel terminal) {
		LOG.debug("Terminal hinzugefuegt : {}", terminal.getName());
		reinitGUI();
	}

	/**
	 * Is invoked when a terminal is removed.<br>
	 * Calls {@link #reinitGUI()} and {@link #ifdStatusChanged(TerminalModel)}.
	 * 
	 * @param terminal the model of the removed terminal
	 * @see reinitGUI
	 * @see ifdStatusChanged
	 * @see terminalAdded
	 */
	@Override
	public void terminalRemoved(TerminalModel terminal) {
		LOG.debug("Terminal entfernt : {}", terminal.getName());
		// The removed terminal's providers are taken out before the rebuild, so the rebuilt list
		// no longer shows them.
		ifdStatusChanged(terminal);
		reinitGUI();
	}

	/**
	 * Is invoked when the KeyProvider of the IFD Button should be activated because it was pressed by the user.<br>
	 * If the KeyProviderEntry of the button has aliases, they should be selected as fit for this step.<br>
	 * If the card returns only one there should be no conflict, but if there are several to choose from a chooser dialog should appear.
	 * @param keyProvider The KeyProvider connected to the IFD Button.
	 */
	@Override
	public void selectAlias(AbstractKeyProvider keyProvider) {
		LOG.debug("Select KeyProvider : {}", keyProvider.getIFDName());
		// The pressed provider is recorded as selected on the step before any alias is chosen,
		// even if it has no aliases.
		selectEncryptCertificatesStep.setSelectedKeyProvider(keyProvider);
		makeAliasSelection(keyProvider);
	}

	/**
	 * Is invoked if an IFD Terminal is removed.<br>
	 * Remove the IFD Terminal from keyProvidersToUse, so it not still 
	 * display the keyProvider, that is connected to the IFD, even after the 
	 * IFD Terminal is removed.<br>
	 * 
	 * @param terminal the model of the removed terminal
	 */
	private void ifdStatusChanged(TerminalModel terminal) {
		List<KeyProvider> keyProvidersToUse = selectEncryptCertificatesStep.getKeyProviderToUse();
		if (keyProvidersToUse == null) {
			return;
		}
		for (KeyProvider keyProvider : keyProvidersToUse) {
			if (keyProvider == null || keyProvider.getTerminalModel() == null) {
				continue;
			}
			// Providers are matched to the removed terminal by equals on their terminal model.
			if (keyProvider.getTerminalModel().equals(terminal)) {
				LOG.info("Removing keyProviderToUse {}{}", keyProvider.getIFDName(), "...");
				selectEncryptCertificatesStep.removeKeyProviderToUse(keyProvider);
			}
		}
	}

	/*
	 * ##################### End Interface Implementations ##################
	 */
}
