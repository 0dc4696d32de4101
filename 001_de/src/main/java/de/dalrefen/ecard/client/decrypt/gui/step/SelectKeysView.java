package de.dalrefen.ecard.client.decrypt.gui.step;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AliasSelectionHandler;
import de.dalrefen.ecard.client.action.SelectedCertificateHandler;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.decrypt.control.step.SelectKeys;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.DescriptionPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.SkipStepHandler;
import de.dalrefen.ecard.client.gui.view.component.SkipStepPanel;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.CurvedToggleIconButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.AbstractKeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.AliasListener;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderEntry;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderSource;
import de.dalrefen.ecard.client.model.keyprovider.SoftwareKey;
import de.dalrefen.ecard.client.model.keyprovider.TerminalKey;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalListener;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel of the key selection step. It rebuilds its layout whenever the step, the locale, the card
 * terminals or the radio choice between password and certificate changes.
 */
public class SelectKeysView extends JPanel implements StepChangedListener,
		SelectedCertificateHandler, AdjustmentListener,
		AliasSelectionHandler, PropertyChangeListener, SkipStepHandler,
	TerminalListener, AliasListener {


	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger(SelectKeysView.class);

	private AccessibleJLabel aliasLabel;
	protected JPanel ifdPanel;
	protected JPanel aliasPanel;
	protected JPanel ifdBorderPanel;
	protected JPanel aliasBorderPanel;
	protected JPanel bottomButtonPanel;
	protected IconButton showCertificateButton;
	protected IconButton reloadCardButton;
	private final transient SelectKeys selectKeysStep;
	private final List<IFDCurvedToggleIconButton> ifdList = new ArrayList<>();
	private final List<CurvedToggleIconButton> aliasList = new ArrayList<>();
	private SkipStepPanel skipStep;
	private JScrollPane ifdScrollPane;
	private JScrollPane aliasScrollPane;
	private DescriptionPanel descPanel;

	private JPanel certificateBorderPanel;

	private AccessibleRadioButton useCertificate;
	private AccessibleRadioButton usePassword;
	private IFDButtonGroup ifdGroup;

	/**
	 * Konstruktor des Panels, um die Auswahl der Schluessel anzuzeigen.
	 * 
	 * @param step
	 *            der Dokumentenschritt, der den View angelegt hat
	 */
	public SelectKeysView(SelectKeys step) {
		LOG.trace("decrypt : selectkeys");
		this.selectKeysStep = step;
		this.selectKeysStep.addStateChangeListener(this);
		LocaleChanger.getInstance().addObserver(this);
		initKeyProviderList();
		initGui();
		JComponentUtils.setLookByLicence(this, selectKeysStep.getLicenceTyp());
		layoutGui(false);
		updateIfdList();
		layoutIfdPanel();
	}

	private void initKeyProviderList() {
		LOG.trace("decrypt : selectkeys");
		// The software provider is added before the terminal provider, so its buttons come first
		// in ifdList and in the arrow-key order. This runs only from the constructor; reinitGUI
		// reuses the same providers.
		selectKeysStep.getKeyProviderList().add(
				new SoftwareKey(this, selectKeysStep, getKeyUsage(), false));
		selectKeysStep.getKeyProviderList().add(
				new TerminalKey(this, this, selectKeysStep, getKeyUsage()));

	}

	private void initGui() {
		LOG.trace("decrypt : selectkeys");
		// Prefix for all message keys of this view: "step." plus the key usage in lower case plus
		// ".keychooser".
		String property = "step." + selectKeysStep.keyUsage.toString().toLowerCase() + ".keychooser";
		usePassword = new AccessibleRadioButton(
				Messages.getString(property + ".usePassword.text"), 
				Messages.getResource(property + ".usePassword.tooltip"));
		// Only SELECTED events are handled. When the group moves the selection, the button that
		// loses it sends DESELECTED, so each switch refreshes the step once.
		usePassword.addItemListener(itemEvent -> {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				LOG.debug("select keys -> password");
				selectKeysStep.usePassword(usePassword.isSelected());
				stateChanged(null);
			}
		});
		useCertificate = new AccessibleRadioButton(
				Messages.getString(property + ".useCertificate.text"), 
				Messages.getResource(property + ".useCertificate.tooltip"));
		// This runs before the listener is attached, so the initial selection does not call the
		// step.
		useCertificate.setSelected(true);
		useCertificate.addItemListener(itemEvent -> {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				LOG.debug("select keys -> certificate");
				// Both listeners pass usePassword.isSelected(). Because the two buttons share one
				// ButtonGroup, this is false whenever the certificate button was just selected.
				selectKeysStep.usePassword(usePassword.isSelected());
				stateChanged(null);
			}
		});		
		descPanel = new DescriptionPanel(property);
		ifdPanel = new JPanel();
		ifdBorderPanel = new JPanel();
		// The returned panel replaces the one created above and is the one placed in the layout.
		ifdBorderPanel = ComponentUtils.setTitledFocusableBorder(
				ifdBorderPanel, Messages.getString(property + ".title1"));
		aliasLabel = new AccessibleJLabel("<html>"
				+ Messages.getString(property + ".2.text") + "</html>");
		aliasPanel = new JPanel();	
		aliasBorderPanel = new JPanel();
		aliasBorderPanel = ComponentUtils.setTitledFocusableBorder(
				aliasBorderPanel, Messages.getString(property + ".title2"));		
		showCertificateButton = new IconButton();
		showCertificateButton.setAction(Document.getInstance()
				.getActionFactory().createShowCertificateAction(this));
		showCertificateButton.setFocusable(true);
		showCertificateButton.setFocusPainted(true);

		bottomButtonPanel = new JPanel();
		reloadCardButton = new IconButton();
		reloadCardButton.setAction(Document.getInstance()
				.getActionFactory().createResetCardAction());
		reloadCardButton.setFocusable(true);
		reloadCardButton.setFocusPainted(true);

		ButtonGroup decryptChoiceGroup = new ButtonGroup();
		decryptChoiceGroup.add(usePassword);
		decryptChoiceGroup.add(useCertificate);
		
		this.skipStep = new SkipStepPanel(this);

		ifdScrollPane = new JScrollPane();
		ifdScrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
		ifdScrollPane.setBorder(null);
		ifdScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		
		aliasScrollPane = new JScrollPane();
		aliasScrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
		aliasScrollPane.setBorder(null);
		aliasScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	}

	private JPanel layoutDescriptionPanel() {
		LOG.trace("decrypt : selectkeys");
		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.add(descPanel, BorderLayout.NORTH);
		return descriptionPanel;
	}

	/**
	 * Layoutet die GUI neu.
	 */
	private void layoutGui(boolean showAlias) {
		LOG.trace("decrypt : selectkeys");
		// All children are removed and added again. descPanel and skipStep are reused across
		// layouts, and the center panel is built fresh.
		removeAll();
		setLayout(new BorderLayout());
		add(layoutDescriptionPanel(), BorderLayout.NORTH);
		add(layoutCenterPanel(showAlias), BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	private JPanel layoutCenterPanel(boolean showAlias) {
		LOG.trace("decrypt : selectkeys");
		ProductFunctions productFunctions = Document.getInstance()
				.getProductFunctions();
		// Separate licences for "/password" and "/certificate" under the step's licence key decide
		// how each of the two panels looks.
		LicenceTyp passwordLicence = productFunctions.getLicence(selectKeysStep
				.getLicenceTypKey() + "/password");
		LicenceTyp certificateLicence = productFunctions
				.getLicence(selectKeysStep.getLicenceTypKey() + "/certificate");

		JPanel passwordPanel = layoutPasswordPanel();
		JPanel certificatePanel = layoutCertificatePanel(showAlias);
		
		JPanel centerPanel = new JPanel(new BorderLayout());		
		centerPanel.add(JComponentUtils.setLookByLicence(passwordPanel,
				passwordLicence), BorderLayout.NORTH);
		centerPanel.add(JComponentUtils.setLookByLicence(certificatePanel,
				certificateLicence), BorderLayout.CENTER);
		
		centerPanel.add(skipStep, BorderLayout.SOUTH);
		return centerPanel;
	}

	private JPanel layoutPasswordPanel() {
		JPanel passwordPanel = new JPanel(new GridBagLayout());
		passwordPanel.setBorder(ComponentUtils
				.createTitledCurvedBorderForTitle(Messages
						.getString("step.decrypt.keychooser.usePassword.title"))); //$NON-NLS-1$
		passwordPanel.add(usePassword, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,
						15, 0, 0), 0, 0));
		return passwordPanel;
	}

	private JPanel layoutCertificatePanel(boolean showAlias) {

		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(new EmptyBorder(0, 35, 0, 0));
		center.add(ifdBorderPanel, BorderLayout.NORTH);
		center.add(createCertificatePanel(showAlias), BorderLayout.CENTER);

		JPanel layoutCertificatePanel = new JPanel(new BorderLayout());
		layoutCertificatePanel.setBorder(ComponentUtils
				.createTitledCurvedBorderForTitle(Messages
						.getString("step.decrypt.keychooser.useCertificate.title"))); //$NON-NLS-1$
		JPanel identUseCertificate = new JPanel(new BorderLayout());
		identUseCertificate.setBorder(new EmptyBorder(0, 15, 5, 0));
		identUseCertificate.add(useCertificate, BorderLayout.NORTH);
		layoutCertificatePanel.add(identUseCertificate, BorderLayout.NORTH);
		layoutCertificatePanel.add(center, BorderLayout.CENTER);

		return layoutCertificatePanel;
	}

	/**
	 * Builds the certificate area. With showAlias, the alias label, the alias buttons and the
	 * show-certificate button are added. Without it, only the reload button appears below the IFD
	 * buttons.
	 */
	private JPanel createCertificatePanel(boolean showAlias) {
		certificateBorderPanel = new JPanel(new BorderLayout());
		certificateBorderPanel.add(ifdBorderPanel, BorderLayout.NORTH);

		// create layout (GridBagLayout) for the center panel of the right panel
		GridBagLayout gbl = new GridBagLayout();

		// define layout (GridBagLayout) for the bottom panel
		// containing the showCertificateButton and the updateCardButton
		bottomButtonPanel.removeAll();
		bottomButtonPanel.setLayout(gbl);
		// this gridbagconstraints are only needed if alias is show (alias +
		// certificate extra button)
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// remove right/bottom insets, is covered by the border of
		// ifdBorderPanel
		gbc.insets = new Insets(5, 5, 0, 0);

		// if alias is to be shown, create alias panel
		if (showAlias) {
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.BOTH;

			JPanel centerAliasPanel = new JPanel(gbl);

			centerAliasPanel.add(aliasLabel, gbc);
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			centerAliasPanel.add(aliasBorderPanel, gbc);

			certificateBorderPanel.add(centerAliasPanel, BorderLayout.CENTER);

			// define constraints used for each button
			GridBagConstraints gbcUpdatePanel = new GridBagConstraints();
			gbcUpdatePanel.anchor = GridBagConstraints.SOUTHWEST;
			gbcUpdatePanel.fill = GridBagConstraints.NONE;
			gbcUpdatePanel.weightx = 0;
			// weighty 1 with anchor SOUTHWEST pushes the buttons to the bottom edge of
			// bottomButtonPanel.
			gbcUpdatePanel.weighty = 1.0;
			gbcUpdatePanel.insets = new Insets(0, 5, 0, 5);

			bottomButtonPanel.add(reloadCardButton, gbcUpdatePanel);
			// Only the last button gets weightx 1, so it takes all spare width and both buttons
			// stay packed at the left.
			gbcUpdatePanel.weightx = 1.0;

			bottomButtonPanel.add(showCertificateButton, gbcUpdatePanel);
		}
		// if no alias is shown only the reload button is added
		else {
			GridBagConstraints gbcUpdatePanel = new GridBagConstraints();
			// With a single button, it must take the spare width itself to stay left-aligned.
			gbcUpdatePanel.weightx = 1.0;
			gbcUpdatePanel.weighty = 1.0;
			gbcUpdatePanel.anchor = GridBagConstraints.SOUTHWEST;
			gbcUpdatePanel.fill = GridBagConstraints.NONE;
			gbcUpdatePanel.insets = new Insets(0, 5, 0, 5);
			bottomButtonPanel.add(reloadCardButton, gbcUpdatePanel);
		}

		certificateBorderPanel.add(bottomButtonPanel, BorderLayout.SOUTH);
		return certificateBorderPanel;
	}

	// Update ALIAS data "selection" Panel

	private void updateAndShowAliasPanel() {
		LOG.trace("decrypt : selectkeys");
		updateAliasList();
		updateAliasPanel();
		layoutGui(true);
	}

	/**
	 * Creates new objects in the list of IFDs from the buttons of all key
	 * providers of the step.
	 */
	private void updateIfdList() {
		LOG.trace("decrypt : selectkeys");
		ifdList.clear();
		ifdGroup = new IFDButtonGroup();
			for (AbstractKeyProvider keyProvider : selectKeysStep
					.getKeyProviderList()) {
				List<IFDCurvedToggleIconButton> buttons = keyProvider.getIFDCurvedToggleIconButton();
				if (buttons != null) {
					for (IFDCurvedToggleIconButton button : buttons) {
						button.addKeyListener(createKeyAdapterFor(button));
						ifdGroup.add(button);
						updateIFDButton(button);
						ifdList.add(button);
					}
				}
			}
	}

	/**
	 * Create label if no keys or if no terminals are found.
	 * 
	 * @param key
	 *            the key to get the right qualified message - e.g.
	 *            step.decrypt.error.noIfds
	 * @return the new label
	 */
	private JLabel createErrorLabel(String key) {
		LOG.trace("decrypt : selectkeys : {}", Messages.getString(key));
		return new JLabel(Messages.getString(key));
	}

	private JLabel createErrorLabel() {
		String errorMessage = Messages
				.getString("decrypt.selectkeys.card.certificate.not.supported");
		LOG.debug(errorMessage);

		JLabel label = new JLabel(errorMessage);
		label.setFocusable(true);
		label.addFocusListener(ComponentUtils.createFocusListenerFor(label));
		return label;
	}

	/**
	 * Updates the aliasList, i.e. the list of CurvedToggleIconButtons that is
	 * shown in the Alias panel. A new object is created for each alias the of
	 * the selected KeyProviderToUse. The alias panel is not updated here!
	 */
	private void updateAliasList() {
		LOG.trace("decrypt : selectkeys");
		LOG.debug("Updating aliasList...");
		aliasList.clear();
		KeyProvider keyProvider = getSelectedKeyProvider();
		if (keyProvider == null) {
			LOG.error("No KeyProviders were found");
		} else {
			LOG.info(keyProvider.getIFDName());
			List<String> allAliases = keyProvider.getAllAliases();
			for (String alias : allAliases) {
				String buttonLabel = "<html>"
						+ keyProvider.getDisplayName(alias) + "<br>("
						+ keyProvider.getUsageName(alias) + ")</html>";
				aliasList.add(new CurvedToggleIconButton("action.alias", 
						buttonLabel, alias));
			}
			for (CurvedToggleIconButton button : aliasList) {
				String alias = button.getAlias();
				button.setEnabled(true);
				button.setFocusable(true);
				button.setFocusPainted(true);
				button.addActionListener(Document.getInstance()
						.getActionFactory().createAliasSelectionAction(this,
								alias));
			}
			LOG.debug("aliasList updated.");
		}
	}

	/**
	 * Updates the content of the ifdPanel. A new component is created for every
	 * button in the ifdList and then added to the ifdPanel.
	 */
	private void layoutIfdPanel() {
		LOG.trace("decrypt : selectkeys");
		updateButtonPanel(ifdBorderPanel, ifdPanel, ifdList, ifdScrollPane,
				"step." + selectKeysStep.keyUsage.toString().toLowerCase() + ".error.noIfds");
	}

	/**
	 * Updates the information (the buttons that are shown) in the button panel,
	 * e.g. the alias panel or the ifd panel. It overwrites the information that
	 * was previously shown.
	 * 
	 * @param borderPanel
	 *            the panel that contains the scrollPane panel and has a title
	 * @param panel
	 *            the panel that contains the list of buttons
	 * @param buttons
	 *            the list of buttons to be shown in the panel
	 * @param scrollPane
	 *            the scrollPane panel
	 * @param key
	 *            the key to access the right error String if no buttons are
	 *            shown, e.g. "step.decrypt.error.noAliases"
	 */
	private void updateButtonPanel(JPanel borderPanel, JPanel panel,
			List<?> buttons, JScrollPane scrollPane, String key) {
		// Every argument except key must be non-null. key is only read when buttons is empty.
		if (borderPanel == null || panel == null || buttons == null
				|| scrollPane == null) {
			throw new IllegalArgumentException("unallowed null value");
		} else {
			borderPanel.removeAll();
			panel.removeAll();
			panel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weighty = 1.0;
			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(0, 5, 0, 0);

			// if no buttons (certificates) are in buttons list show error label
			if (buttons.isEmpty()) {
				gbc.weightx = 1.0;
				panel.add(createErrorLabel(key), gbc);
			}

			for (int i = 0; i < buttons.size(); i++) {
				// The last component takes the spare width, so all buttons stay packed at the
				// left. Its left inset is set back to 5.
				if (i == buttons.size() - 1) {
					gbc.weightx = 1.0;
					gbc.insets = new Insets(0, 5, 0, 0);
				}

				// Every element must be a CurvedToggleIconButton, or this cast throws
				// ClassCastException.
				CurvedToggleIconButton but = (CurvedToggleIconButton) buttons
						.get(i);
				// A button whose text equals the CARD constant name is not shown. A "certificate
				// not supported" label takes its place, with a 10-pixel left inset.
				if (but.getText().equals(KeyProviderSource.CARD.name())) {
					gbc.insets = new Insets(0, 10, 0, 0);
					panel.add(createErrorLabel(), gbc);
				} else {
					panel.add((CurvedToggleIconButton) buttons.get(i), gbc);
				}
			}	

			scrollPane.setViewportView(panel);
			// This must follow setViewportView, because the size is taken from the panel's
			// preferred size after it is filled.
			adjustScrollPaneSize(scrollPane, scrollPane.getHorizontalScrollBar(), panel);

			// defines the layout for the border panel containing the
			// scrollPane
			borderPanel.setLayout(new GridBagLayout());

			// define the constraints for the scrollPane
			gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(0, 5, 0, 0);

			borderPanel.add(scrollPane, gbc);

		}
	}

	/**
	 * Saves the alias selected via a button click in the aliasList in the
	 * current step.
	 * 
	 * @see de.dalrefen.ecard.client.action.AliasSelectionHandler#aliasSelected(java.lang.String)
	 */
	public void aliasSelected(String alias) {
		LOG.debug("Alias selected: {}", alias);
		KeyProvider selectedKeyProvider = getSelectedKeyProvider();
		if (selectedKeyProvider == null) {
			LOG.error("An alias was selected even though no KeyProviderToUse could be found.");
		} else if (alias == null) {
			LOG.error("The selected alias was null, it could not be set!");
		} else {
			selectKeysStep.setSelectedAlias(selectedKeyProvider, alias);
			LOG.debug("Selected alias " + alias
					+ " was set in KeyProviderToUse.");
		}
	}

	/**
	 * Determines which alias button is selected.
	 */
	private void selectSelectedAlias(KeyProvider keyProvider) {

		String selectedAlias = keyProvider.getSelectedAlias();
		LOG.debug("Selected Alias: {}", selectedAlias);
		// With no alias chosen yet, the provider's default alias is used and recorded in the step.
		// If that is also null, no button can match below.
		if (selectedAlias == null) {
			// since this method is only called if a KeyProviderToUse was
			// previously selected, the selectedkeyprovider is not null
			selectedAlias = keyProvider.getDefaultAlias();
			if (selectedAlias != null) {
				selectKeysStep.setSelectedAlias(keyProvider, selectedAlias);
			}
			LOG.debug("Set selected defaultAlias: {}", selectedAlias);
		}

		// After the loop, newAlias holds the alias of the last button. It is null only when
		// aliasList is empty or the last button has no alias.
		String newAlias = null;
		for (CurvedToggleIconButton aliasButton : aliasList) {
			newAlias = aliasButton.getAlias();
			if (newAlias != null && newAlias.equals(selectedAlias)) {
				LOG.debug("selecting aliasButton with alias {}", selectedAlias);
				aliasButton.setSelected(true);
				return;
			}
		}
		if (newAlias == null) {
			return; // cases if there are no keys on the card
		}
		LOG.warn(
				"alias {}" + " could not be set as selected because it was " + "not found.", selectedAlias);
		// if we did not find the selectedAlias
		// set the last valid alias as default
		keyProvider.setSelectedAlias(newAlias);
		selectKeysStep.setSelectedAlias(keyProvider, newAlias);
	}

	/**
	 * Updates the data in the alias panel.
	 */
	private void updateAliasPanel() {
		LOG.debug("Updating the aliasPanel...");
		// aliasList must already be rebuilt (see updateAndShowAliasPanel), because the matching
		// below runs over it.
		updateButtonPanel(aliasBorderPanel, aliasPanel, aliasList,
				aliasScrollPane, "step." + selectKeysStep.keyUsage.toString().toLowerCase() + ".error.noAliases");
		LOG.debug("aliasPanel updated.");
		KeyProvider selectedKeyProvider = selectKeysStep
				.getSelectedKeyProvider();
		if (selectedKeyProvider == null) {
			LOG.error("No KeyProviderToUse was found.");
		} else {
			selectSelectedAlias(selectedKeyProvider);
			revalidate();
			repaint();
		}
	}

	/**
	 * Activates/deactivates a button in the ifd list panel depending on whether
	 * enough cards are available or not. If a button is deactivated a matching
	 * tooltip text appears (e.g. no available cards).
	 * 
	 * @param button
	 *            the CurvedToggleIconButton to be activated or deactivated
	 */
	private void updateIFDButton(IFDCurvedToggleIconButton button) {
		if (button == null) {
			LOG.warn("IFDCurvedToggleIconButton was null!");
		} else {
			// if ifd does not have correct card
			if (!isIfdEnabled(button.getKeyProviderEntry())) {
				button.setToolTipText(Messages
						.getString("selectkeys.ifd.nocard.tooltip"));
			}
			// if the ifd does have correct card, remove tooltip text
			else if (button.getKeyProviderEntry().getKeyProviderType() != KeyProviderSource.SOFTWARE) {
				button.setToolTipText("");
			}
			// check alias licence
			LicenceTyp certificateLicenceType = Document.getInstance()
					.getProductFunctions()
					.getLicence(selectKeysStep.getLicenceTypKey() + "/certificate");
			// disable button if ifd has no correct card or if certificate
			// licence typ is not visible and not editable.
			button.setEnabled(isIfdEnabled(button.getKeyProviderEntry())
					&& certificateLicenceType.isVisible()
					&& certificateLicenceType.isEditable() 
					&& !selectKeysStep.usePassword());
			// the action follows the enabled state of the button
			if (button.getAction() != null) {
				button.getAction().setEnabled(
						isIfdEnabled(button.getKeyProviderEntry())
								&& certificateLicenceType.isVisible()
								&& certificateLicenceType.isEditable() 
								&& !selectKeysStep.usePassword());
			}
		}
	}

	/**
	 * A null entry gives false. SOFTWARE depends on the "<licence key>/certificate/software"
	 * licence being visible. CARD is always true. Any other type gives false.
	 */
	private boolean isIfdEnabled(KeyProviderEntry entry) {
		if (entry == null) {
			return false;
		} else if (entry.getKeyProviderType() == KeyProviderSource.SOFTWARE) {
			return Document.getInstance().getProductFunctions()
					.getLicence(selectKeysStep.getLicenceTypKey()
							+ "/certificate/software").isVisible();
		} else if (entry.getKeyProviderType() == KeyProviderSource.CARD) {
			return true;
		} else
			return false;
	}

	/**
	 * Removes all KeyProviderToUse from this step.
	 */
	protected void removeAllKeyProvidersFromStep() {
		LOG.trace("decrypt : selectkeys");
		LOG.debug("Removing all KeyProvidersToUse from step...");
		List<KeyProvider> keyProviderToUse = selectKeysStep
				.getKeyProviderToUse();
		// A null list or null entries are skipped.
		if (keyProviderToUse != null) {
			for (KeyProvider keyProvider : keyProviderToUse) {
				if (keyProvider != null) {
					selectKeysStep.removeKeyProviderToUse(keyProvider);
				}
			}
		}
		LOG.debug("All KeyProvidersToUse were removed from step.");
	}

	/**
	 * The event is not read. The radio listeners pass null.
	 */
	public void stateChanged(ChangeEvent event) {
		LOG.trace("decrypt : selectkeys");
		LOG.info(selectKeysStep.getParent());
		updateGui();
		skipStep.stateChanged(null);
	}

	/**
	 * Updates only the GUI in this class and does not change any data.
	 */
	private void updateGui() {
		LOG.trace("decrypt : selectkeys");
		// The finally block keeps the radio buttons and enabled states in line with the step even
		// if the update above throws. This is skipped while the step has no form.
		try{
			// This falls back to the first provider in use when none is selected explicitly.
			KeyProvider keyProvider = getSelectedKeyProvider();
			if (keyProvider != null) {
				LOG.debug("loading KeyProviderToUse...");
				updateAndShowAliasPanel();			
				showCertificateButton.setEnabled(true);
				selectKeyProviderToUseButton();
			} else {
				LOG.debug("Removing KeyProviderToUse from step because this KeyProvider type is not licenced...");
				removeAllKeyProvidersFromStep();
				aliasList.clear();
				layoutGui(false);
				showCertificateButton.setEnabled(false);
				selectKeyProviderToUseButton();
				LOG.debug("No KeyProviderToUse was found.");

			}
		} finally {
			if (selectKeysStep.getForm() != null) {
				changeRadioComponents();
			}
		}
	}

	@Override
	public Certificate getSelectedCertificate() {
		// This view never supplies a certificate. It always returns null.
		return null;
	}

	/**
	 * Returns the selected KeyProvider. If it is null it returns the first one
	 * added to the step. If this is also not available null is returned;
	 */
	public KeyProvider getSelectedKeyProvider() {
		LOG.trace("decrypt : selectkeys");
		// An explicitly selected provider takes precedence over the first entry of
		// getKeyProviderToUse.
		if (selectKeysStep.getSelectedKeyProvider() != null) {
			return selectKeysStep.getSelectedKeyProvider();
		}
		List<KeyProvider> keyProviderToUse = selectKeysStep
				.getKeyProviderToUse();
		if (keyProviderToUse == null || keyProviderToUse.isEmpty()) {
			return null;
		} else {
			return keyProviderToUse.get(0);
		}
	}

	/**
	 * Selects the button corresponding to the selected KeyProviderToUse.
	 */
	private void selectKeyProviderToUseButton() {
		LOG.trace("decrypt : selectkeys");
		List<KeyProvider> keyProviders = selectKeysStep.getKeyProviderToUse();
		if (keyProviders == null || keyProviders.isEmpty()
				|| keyProviders.get(0) == null) {
			
			// Without usable providers, no IFD button stays selected.
			ifdGroup.clearSelection();
			return;
		} else {
			KeyProvider keyProvider = selectKeysStep
					.getSelectedKeyProvider() != null ? selectKeysStep
					.getSelectedKeyProvider() : keyProviders.get(0);
			ifdGroup.clearSelection();
			for (IFDCurvedToggleIconButton button : ifdList) {
				// The button is matched by its IFD tag against the provider's IFD name. The first
				// match wins.
				if (button.getIfdTag() != null
						&& button.getIfdTag().equals(keyProvider.getIFDName())) {
					button.setSelected(true);
					return;
				}
			}
			LOG.warn("No button was found for KeyProviderToUse {}", keyProvider.getIFDName());
		}
	}

	/**
	 * Adjusts the size of the scroll pane to the panel, leaving room for the
	 * scrollbar.
	 */
	private void adjustScrollPaneSize(JScrollPane scrollPane,
			JScrollBar scrollBar, JPanel panel) {
		// The height of the horizontal scrollbar is reserved so that a visible bar does not cover
		// the buttons. For example, a panel of 300x40 and a bar 17 high give a minimum and
		// preferred size of 300x57.
		Dimension preferredPanelSize = panel.getPreferredSize();
		int height = (int) preferredPanelSize.getHeight();

		height = (int) (height + scrollBar.getPreferredSize().getHeight());
		scrollPane.setMinimumSize(new Dimension((int) preferredPanelSize
				.getWidth(), height));
		scrollPane.setPreferredSize(scrollPane.getMinimumSize());
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Both horizontal scrollbars report here. The pane whose bar moved is resized again.
		JScrollBar scrollBar = (JScrollBar) e.getSource();

		if (scrollBar.equals(aliasScrollPane.getHorizontalScrollBar())) {
			adjustScrollPaneSize(aliasScrollPane, scrollBar, aliasPanel);
		} else if (scrollBar.equals(ifdScrollPane.getHorizontalScrollBar())) {
			adjustScrollPaneSize(ifdScrollPane, scrollBar, ifdPanel);
		}
	}

	/**
	 * Not implemented in this class; only logs a warning.
	 */
	public void aliasWasSelected() {
		LOG.trace("decrypt : selectkeys : do nothing");
		LOG.warn("The aliasWasSelected method should not be called in this class as it is not implemented!");
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		LOG.trace("decrypt : selectkeys");
		reinitGUI();
	}

	/**
	 * Forces a reinitialization of the GUI and of the list of ifds and which
	 * keyProviderToUse is activated depending on the current available card
	 * readers and card present.
	 */
	private void reinitGUI() {
		LOG.trace("decrypt : selectkeys");
		// initGui creates new components and scroll panes, and the IFD buttons are rebuilt from
		// the existing providers. Providers are not added again.
		initGui();
		JComponentUtils.setLookByLicence(this, selectKeysStep.getLicenceTyp());
		layoutGui(false);
		updateIfdList();
		layoutIfdPanel();
		updateGui();
	}


	public SkippableStep getSkippableStep() {
		return selectKeysStep;
	}

	public boolean getSkipStep() {
		return selectKeysStep.skipStep();
	}

	public void setSkipStep(boolean skip) {
		this.selectKeysStep.skipStep(skip);
	}

	public boolean isStepComplete() {
		LOG.trace("decrypt : selectkeys");
		return this.selectKeysStep.isStateComplete();
	}

	/**
	 * Left empty, so focus requests on the panel itself do nothing.
	 */
	@Override
	public void requestFocus() {
	}
	/**
	 * Looks for the first visible and active ifd.
	 */
	public void setActive(boolean active) {
		LOG.trace("decrypt : selectkeys");
		if (active) {
			LOG.debug("set active : decrypt : selectkeys");
			SwingUtilities.invokeLater(() -> {
				if (!ifdList.isEmpty()) {
					for (IFDCurvedToggleIconButton button : ifdList) {
						if (button.isEnabled() && button.isVisible() && button.isFocusable()) {
							button.requestFocusInWindow();
							return;
						}
					}
				}
			});
		} else {
			// Leaving the step clears the component it remembers as last selected.
			selectKeysStep.setLastSelectedJComponent(null);
		}
	}

		public KeyUsage getKeyUsage(){
			return selectKeysStep.keyUsage;
	}

	private void changeRadioComponents() {
		if (selectKeysStep.usePassword()) {
			// setSelected fires an item event only when the state changes. The stateChanged call
			// it triggers comes back here once and then stops.
			usePassword.setSelected(true);
			usePassword.requestFocus();
			selectKeysStep.usePassword(true);
			// Password mode disables the whole certificate area, including the IFD and alias
			// buttons.
			JComponentUtils.disableAllComponents(certificateBorderPanel);
			JComponentUtils.disableAllComponents(ifdPanel);
			JComponentUtils.disableAllComponents(aliasPanel);
			JComponentUtils.disableAllComponents(showCertificateButton);
		} else {
			// enabling all components if is licensed and available
			useCertificate.setSelected(true);
			useCertificate.requestFocus();
			selectKeysStep.usePassword(false);
			JComponentUtils.enableAllComponents(certificateBorderPanel);
			JComponentUtils.enableAllComponents(ifdPanel);
			JComponentUtils.enableAllComponents(aliasPanel);
			JComponentUtils.enableAllComponents(showCertificateButton);
			// set enabled only the ifd whith cards inserted!
			for (IFDCurvedToggleIconButton button : ifdList) {
				updateIFDButton(button);
			}
		}
	}

	public void terminalAdded(TerminalModel terminal) {
		LOG.trace("decrypt : selectkeys");
		reinitGUI();
	}

	public void terminalRemoved(TerminalModel terminal) {
		LOG.trace("decrypt : selectkeys");
		reinitGUI();
	}

	public void selectAlias(AbstractKeyProvider keyProvider) {
		LOG.trace("decrypt : selectkeys");
		selectKeysStep.setSelectedKeyProvider(keyProvider);
	}

	private KeyListener createKeyAdapterFor(IFDCurvedToggleIconButton button) {
		// Focus traversal keys are turned off so that Tab reaches keyPressed. Tab is then handled
		// by hand below.
		button.setFocusTraversalKeysEnabled(false);
		return new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent keyEvent) {
				if (keyEvent.isConsumed()) {
					return;
				}
				IFDCurvedToggleIconButton next, previous;
				switch (keyEvent.getKeyCode()) {
				case KeyEvent.VK_TAB:
					if (keyEvent.isShiftDown()) {
						// Shift+Tab moves focus back from the button's parent, so focus leaves the
						// IFD group as a whole.
						button.getParent().transferFocusBackward();
						keyEvent.consume();
					} else {
						button.transferFocus();
						keyEvent.consume();
					}
					break;
				case KeyEvent.VK_UP:
				case KeyEvent.VK_LEFT:
					// The list is rebuilt on every key press, so the ids match the current order
					// of the group.
					ifdGroup.createListFromGroup();
					 previous = ifdGroup.getPreviousFromFocused(button);
					// The move wraps around. A hidden or disabled neighbour is not skipped; focus
					// leaves the group instead.
					if (previous != null && previous.isVisible() && previous.isEnabled()) {
						previous.requestFocus();
						keyEvent.consume();
					} else {
						button.transferFocusBackward();
						keyEvent.consume();
					}
					break;
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_DOWN:
					ifdGroup.createListFromGroup();
					 next = ifdGroup.getNextFromFocused(button);
					if (next != null && next.isVisible() && next.isEnabled()) {
						next.requestFocusInWindow();
						
						keyEvent.consume();
					} else {
						button.transferFocus();
						keyEvent.consume();
					}
					break;
				default:
					break;
				}

			}
		};
	}

	protected class IFDButtonGroup extends ButtonGroup {
		private static final long serialVersionUID = -7499109778321269525L;
		private List<IFDCurvedToggleIconButton> listFromGroup;

		protected IFDButtonGroup() {
		}

		/**
		 * Gives every button an id equal to its position in the group, in the order the buttons
		 * were added. getNextFromFocused and getPreviousFromFocused read listFromGroup, so this
		 * must run before them.
		 */
		protected void createListFromGroup() {
			listFromGroup = new ArrayList<IFDCurvedToggleIconButton>(getButtonCount());
			Enumeration<AbstractButton> elements = getElements();
			int ifdListIndex = -1;
			while (elements.hasMoreElements()) {
				IFDCurvedToggleIconButton button = (IFDCurvedToggleIconButton) elements.nextElement();
				ifdListIndex++;
				button.setId(ifdListIndex);
				listFromGroup.add(button);
			}
		}

		/**
		 * Wraps from the last button to the first. With 3 buttons, id 2 gives index 0 and id 1
		 * gives index 2.
		 */
		protected IFDCurvedToggleIconButton getNextFromFocused(IFDCurvedToggleIconButton focused) {
			if (focused.getId() == listFromGroup.size() - 1) {
				return listFromGroup.get(0);
			} else {
				return listFromGroup.get(focused.getId() + 1);
			}
		}

		/**
		 * Wraps from the first button to the last. With 3 buttons, id 0 gives index 2.
		 */
		protected IFDCurvedToggleIconButton getPreviousFromFocused(IFDCurvedToggleIconButton focused) {
			if (focused.getId() == 0) {
				return listFromGroup.get(listFromGroup.size() - 1);
			} else {
				return listFromGroup.get(focused.getId() - 1);
			}
		}
	}   	

}
