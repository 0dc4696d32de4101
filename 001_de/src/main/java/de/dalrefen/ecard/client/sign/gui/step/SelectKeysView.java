/*
 * Builds and maintains the Swing panel of the signing step where the user first picks a key
 * storage location and then a key alias, and keeps every choice in the shared SelectKeys step. The
 * constructor registers the key providers the licences allow, creates the components, lays out the
 * view without the alias area and fills the row of storage-location buttons. updateGui runs on
 * step state changes, on signature-level changes and inside reinitGUI (terminal add/remove,
 * property changes); it decides whether the alias list is shown and which storage button is
 * selected. The step holds the selected provider, the selected alias and the providers in use,
 * while this view holds the button lists, the required signature level and the results of the
 * serial-number search. setActive preselects a location on a later Swing event turn and may move
 * the process on once the step is complete.
 */
package de.dalrefen.ecard.client.sign.gui.step;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AliasSelectionHandler;
import de.dalrefen.ecard.client.action.SelectedCertificateHandler;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.gui.dialog.AccessibleJLabel;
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
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.AbstractKeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.AliasListener;
import de.dalrefen.ecard.client.model.keyprovider.BNotKServiceKey;
import de.dalrefen.ecard.client.model.keyprovider.CertificateQuality;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderEntry;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderSource;
import de.dalrefen.ecard.client.model.keyprovider.SignServiceKey;
import de.dalrefen.ecard.client.model.keyprovider.SoftwareKey;
import de.dalrefen.ecard.client.model.keyprovider.TerminalKey;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalListener;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.control.step.SelectKeys;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.nio.file.Path;
import java.security.KeyStoreException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stellt die Schlüsselliste zur Auswahl bereit.
 *
 * @see SelectKeys
 */
public class SelectKeysView extends JPanel 
        implements StepChangedListener, 
            SelectedCertificateHandler, AdjustmentListener, 
            AliasSelectionHandler, PropertyChangeListener, 
            SkipStepHandler, TerminalListener, AliasListener {
    
    private static final long serialVersionUID = 1L;    
    private static final Logger LOG = LogManager.getLogger(SelectKeysView.class);
    
    /**
     * Shared step model. Selections made here are written to it and read back from it, so the view
     * keeps no selection of its own beyond the button states. It is transient, so it is left out
     * of the panel's serialized form.
     */
    private final transient SelectKeys step;

    /**
     * Fixed sign-process licence keys used by isLicenseVisible and isLicenseEditable for the
     * storage-location buttons. They differ from the keys built from step.getLicenceTypKey() in
     * initKeyProviderList.
     */
    private static final String PROCESS_SIGN_KEY_SOFTWARE = "process/sign/key/software";
    private static final String PROCESS_SIGN_KEY_SIGNSERVICE = "process/sign/key/signservice";
    private static final String PROCESS_SIGN_KEY_BNOTK = "process/sign/key/BNotK";
        
    private DescriptionPanel descPanel;
    /**
     * Signature level the alias buttons must match; indetermined means no filtering. initGui reads
     * it from the SignConfig, and the radio buttons write it back there.
     */
    private CertificateQuality requiredQuality;
    
    /**
     * Storage-location row: ifdPanel holds the buttons, ifdScrollPane scrolls them sideways, and
     * ifdBorderPanel wraps the scroll pane in a titled border.
     */
    protected JPanel ifdPanel; 
    protected JPanel ifdBorderPanel;
    private JScrollPane ifdScrollPane;
    /**
     * Buttons of all storage locations, in provider order and then in the order each provider
     * returned them. updateIfdList rebuilds the list, and preselection picks from it by position
     * and size.
     */
    private final List<IFDCurvedToggleIconButton> ifdList = new ArrayList<>();
    /**
     * Recreated together with ifdList so that only one location can be selected and arrow keys can
     * cycle through the current buttons.
     */
    private IFDButtonGroup ifdGroup;    
    
    /**
     * Alias area components. They are placed only when layoutGui is called with true.
     */
    private AccessibleJLabel aliasLabel;
    protected JPanel aliasPanel;
    protected JPanel aliasBorderPanel;
    private JScrollPane aliasScrollPane;
    /**
     * Alias buttons of the selected provider that pass the signature-level filter. The list is
     * cleared whenever no provider is in use.
     */
    private final List<CurvedToggleIconButton> aliasList = new ArrayList<>();
    
    /**
     * Bottom row: reload-card button always, show-certificate button only when the alias area is
     * shown.
     */
    protected JPanel bottomButtonPanel;
    protected IconButton showCertificateButton;
    protected IconButton reloadCardButton;
    private SkipStepPanel skipStep;
    
    
    /**
     * Serial number last read from the step. A blank value turns off every serial-number match in
     * this view.
     */
    private String serialnumber = "";
    /**
     * Result of a successful serial-number search: the alias containing the serial number and its
     * provider. Both are written only on a match and never reset, so an earlier match stays until
     * another one replaces it.
     */
    private String serialnumberAlias = "";
    private transient KeyProvider serialnumberKeyProvider = null;
 
    /**
     * Software key-store path from the step, set by loadKeyStoreFromXMLProperties. When non-null,
     * setActive preselects the software location and loads this file.
     */
    private Path keyStore = null;
    /**
     * Software key provider. It is created only when the software licence allows its use,
     * otherwise it stays null.
     */
    private SoftwareKey swKey;
    /**
     * Passed into swKey before each file load and copied back from it afterwards, so whatever
     * swKey holds after one load is handed in on the next.
     */
    private char[] pinCacheKeyStore;


    /**
     * Registers with the step and the LocaleChanger before building, because their callbacks
     * refresh or rebuild this view. Key providers must be registered before updateIfdList, which
     * collects its buttons from step.getKeyProviderList().
     */
    public SelectKeysView(SelectKeys stepSelectKeys)  {
        LOG.trace("sign : selectkeys");
        step = stepSelectKeys;
        step.addStateChangeListener(this);
        
        LocaleChanger.getInstance().addObserver(this);
        
        initKeyProviderList();
        
        initGui();        
        // The first layout hides the alias area; it appears only once updateGui finds a provider
        // to use.
        layoutGui(false);
        
        updateIfdList();
        layoutIfdPanel(); // must be called after initGui() and layoutGui()
        
        // The step's licence is applied to the whole view last, after all components exist.
        JComponentUtils.setLookByLicence(this, step.getLicenceTyp());
    }
    
    /**
     * Fügt die Schlüsselquellen (Software, Signaturkarte, Signaturdienst, BNotK) zur
     * KeyProvider-Liste des Schritts hinzu, sofern die jeweilige Lizenz die Verwendung
     * im Prozess erlaubt. Die Signaturkarte wird immer hinzugefügt.
     */
    private void initKeyProviderList()
    {
        LOG.trace("sign : selectkeys");
        ProductFunctions productFunctions;
        productFunctions = Document.getInstance().getProductFunctions();
        LicenceTyp softWareKeyLicence;
        // Each licence key is the step's licence key plus a suffix. For a step key K this gives
        // K/software, K/signservice and K/BNotK.
        softWareKeyLicence = productFunctions.getLicence(step.getLicenceTypKey() + "/software");
        if(softWareKeyLicence.useInProcess())
        {
            // Also kept in swKey, because key-store loading in loadKeyStoreFromXMLProperties and
            // setActive calls this provider directly.
            swKey = new SoftwareKey(this, step, getKeyUsage(), true);
            // The order of additions fixes the order of the storage buttons: software, card, sign
            // service, BNotK. selectKeyProviderToUseButton and setActive pick buttons by position
            // and count, so changing this order changes their preselection.
            step.getKeyProviderList().add(swKey);
        }

        //fügt die Schlüsselquelle "Signaturkarte" hinzu
        step.getKeyProviderList().add(new TerminalKey(this, this, step, getKeyUsage()));
        

        LicenceTyp signserviceKeyLicence;
        signserviceKeyLicence = productFunctions.getLicence(step.getLicenceTypKey() + "/signservice");
        if(signserviceKeyLicence.useInProcess())
        {
            step.getKeyProviderList().add(new SignServiceKey(this, step, getKeyUsage()));
        }
        
        LicenceTyp bNotKKeyLicence;
        bNotKKeyLicence = productFunctions.getLicence(step.getLicenceTypKey() + "/BNotK");
        if(bNotKKeyLicence.useInProcess())
        {
            step.getKeyProviderList().add(new BNotKServiceKey(this, step, getKeyUsage()));
        }
    }
    
    /**
     * Creates the components and reads the required signature level. reinitGUI calls it again, so
     * every field it sets, including both scroll panes and their listeners, is replaced by new
     * objects.
     */
    private void initGui() {
        LOG.trace("sign : selectkeys : gui");

        // Assumes the parent's config is a SignConfig; any other type fails here with
        // ClassCastException.
        requiredQuality = ((SignConfig) step.getParent().getConfig()).getSignatureLevel();
        LOG.trace("sign : selectkeys : {}", requiredQuality);
        descPanel = new DescriptionPanel("step.sign.keychooser");

        // IFDs
        ifdPanel = new JPanel();
        
        ifdBorderPanel = ComponentUtils.setTitledFocusableBorder(new JPanel(), 
                Messages.getString("step.sign.keychooser.title1"));
               
        // Alias
        aliasLabel = new AccessibleJLabel(Messages.getString("step.sign.keychooser.2.text"));
        
        // Alias-Liste
        aliasPanel = new JPanel();
        aliasBorderPanel = ComponentUtils.setTitledFocusableBorder(new JPanel(), 
                Messages.getString("step.sign.keychooser.title2"));

        bottomButtonPanel = new JPanel();
        
        showCertificateButton = new IconButton();
        showCertificateButton.setAction(
                Document.getInstance().getActionFactory().createShowCertificateAction(this));
        
        reloadCardButton = new IconButton();
        reloadCardButton.setAction(
                Document.getInstance().getActionFactory().createResetCardAction());
        
        
        // The step licence controls the reload button. It is hidden when the licence is not
        // visible, and shown but disabled when the licence is visible but not editable.
        if (!step.getLicenceTyp().isVisible()) {
            reloadCardButton.setVisible(false);
        } else if (!step.getLicenceTyp().isEditable()) {
            reloadCardButton.setEnabled(false);
        }
        
        skipStep = new SkipStepPanel(this);
        
        ifdScrollPane = new JScrollPane();
        // This view listens to both horizontal scroll bars, so that adjustmentValueChanged can
        // resize each pane to fit its content plus the bar.
        ifdScrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
        ifdScrollPane.setBorder(null);
        // The rows scroll only sideways. Their height therefore comes from adjustScrollPaneSize,
        // not from a vertical bar.
        ifdScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        
        aliasScrollPane = new JScrollPane();
        aliasScrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
        aliasScrollPane.setBorder(null);
        aliasScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
    
    /**
     * Builds a new panel of three exclusive radio buttons on every call. layoutGui calls it on
     * each layout, so the buttons and listeners are always new and reflect the current
     * requiredQuality.
     */
    private JPanel getSignatureLevelPanel() {
        LOG.trace("{}", step.getLicenceTypKey());
        JPanel signatureLevelPanel =  new JPanel(
                new FlowLayout(FlowLayout.LEADING, 10, 1));
        signatureLevelPanel = ComponentUtils.setTitledFocusableBorder(signatureLevelPanel, 
                Messages.getString("step.sign.keychooser.signaturelevel"));
                
        String property = "step.sign.keychooser";
        
        String label = Messages.getString(property + ".signaturelevel.all");
        AccessibleRadioButton all = new AccessibleRadioButton(label);
                        
        String mnemonic = Messages.getResource(property + ".signaturelevel.all.mnemonic");
        // The mnemonic is the first character of the resource string; an empty resource would
        // throw StringIndexOutOfBoundsException.
        all.setMnemonic(mnemonic.charAt(0));
        // At most one of the three buttons starts selected, the one whose level equals
        // requiredQuality.
        all.setSelected(CertificateQuality.indetermined == requiredQuality);
        
        // Only SELECTED events act, so the DESELECTED event the group sends to the previously
        // chosen button does nothing. The new level is stored in the field and in the SignConfig,
        // and updateGui then refilters the aliases and relays out the view.
        all.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                LOG.info("signature level -all- selected.");
                requiredQuality = CertificateQuality.indetermined;
                ((SignConfig) step.getParent().getConfig()).setSignatureLevel(requiredQuality);  
                updateGui();
                all.requestFocus();
            }
        });
                        
        // Only the qualified option carries a tooltip.
        String tooltip = Messages.getString("step.sign.keychooser.signaturelevel.qualified.tooltip");
        label = Messages.getString(property + ".signaturelevel.qualified");
        AccessibleRadioButton qualified = new AccessibleRadioButton(label);
        qualified.setToolTipText(tooltip);
                        
        mnemonic = Messages.getResource(property + ".signaturelevel.qualified.mnemonic");
        qualified.setMnemonic(mnemonic.charAt(0));
        qualified.setSelected(CertificateQuality.qualified == requiredQuality);
        
        qualified.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                LOG.info("signature level -qualified- selected.");
                requiredQuality = CertificateQuality.qualified;
                ((SignConfig) step.getParent().getConfig()).setSignatureLevel(requiredQuality);  
                updateGui();
                qualified.requestFocus();
            }
        });

        label = Messages.getString(property + ".signaturelevel.advanced");
        AccessibleRadioButton advanced = new AccessibleRadioButton(label);
                        
        mnemonic = Messages.getResource(property + ".signaturelevel.advanced.mnemonic");
        advanced.setMnemonic(mnemonic.charAt(0));
        advanced.setSelected(CertificateQuality.advanced == requiredQuality);
        
        advanced.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                LOG.info("signature level -advanced- selected.");
                requiredQuality = CertificateQuality.advanced;
                ((SignConfig) step.getParent().getConfig()).setSignatureLevel(requiredQuality); 
                updateGui();
                advanced.requestFocus();
            }
        });
                

        // A one-space label that precedes the three options in the flow layout.
        JLabel signaturelevelLabel = new JLabel(" ");
        signatureLevelPanel.add(signaturelevelLabel);
        signatureLevelPanel.add(all);
        signatureLevelPanel.add(advanced);
        signatureLevelPanel.add(qualified);    
        
        // The group makes the levels exclusive: choosing one fires DESELECTED on the old button
        // and SELECTED on the new one.
        ButtonGroup signaturelevel = new ButtonGroup();
        signaturelevel.add(all);
        signaturelevel.add(advanced);
        signaturelevel.add(qualified);
        
        // The signature-level licence controls how the whole level panel looks, separately from
        // the step licence.
        String key = step.getLicenceTypKey() + "/signaturelevel";
        LicenceTyp licence = Document.getInstance().getProductFunctions().getLicence(key);
        JComponentUtils.setLookByLicence(signatureLevelPanel, licence);
        
        return signatureLevelPanel;
    }

    /**
     * Rebuilds the whole view from the persistent components. North always holds the description,
     * a new signature-level panel and the storage row, and the skip panel sits south. With
     * showAlias true the centre gets the alias label, the alias row and both bottom buttons; with
     * false it gets only the reload button.
     */
    private void layoutGui(boolean showAlias) {
        LOG.trace("sign : selectkeys : gui");
        removeAll();
        setLayout(new BorderLayout());
        
        bottomButtonPanel.removeAll();
        bottomButtonPanel.setLayout(new GridBagLayout());

        JPanel north = new JPanel(new BorderLayout());
        north.add(descPanel, BorderLayout.NORTH);
        north.add(getSignatureLevelPanel(), BorderLayout.CENTER);
        north.add(ifdBorderPanel, BorderLayout.SOUTH);

        JPanel center = new JPanel(new BorderLayout());
        if (showAlias) {
            JPanel p = new JPanel(new BorderLayout());
            p.add(aliasLabel, BorderLayout.NORTH);
            p.add(aliasBorderPanel, BorderLayout.CENTER);
            center.add(p, BorderLayout.NORTH);

            // The reload button keeps weightx 0 and the certificate button gets weightx 1, so
            // spare width falls to the right of the certificate button and both stay at the left
            // edge.
            GridBagConstraints gbcUpdatePanel = new GridBagConstraints();
            gbcUpdatePanel.anchor = GridBagConstraints.SOUTHWEST;
            gbcUpdatePanel.fill = GridBagConstraints.NONE;
            gbcUpdatePanel.weightx = 0;
            gbcUpdatePanel.weighty = 1;
            gbcUpdatePanel.insets = new Insets(0, 5, 0, 5);

            bottomButtonPanel.add(reloadCardButton, gbcUpdatePanel);

            gbcUpdatePanel.weightx = 1;
            bottomButtonPanel.add(showCertificateButton, gbcUpdatePanel);
            
        } else {
            GridBagConstraints gbcUpdatePanel = new GridBagConstraints();
            // With a single button, full weight in both directions pins it to the south-west
            // corner.
            gbcUpdatePanel.weightx = gbcUpdatePanel.weighty = 1;
            gbcUpdatePanel.anchor = GridBagConstraints.SOUTHWEST;
            gbcUpdatePanel.fill = GridBagConstraints.NONE;
            gbcUpdatePanel.insets = new Insets(0, 5, 0, 5);

            bottomButtonPanel.add(reloadCardButton, gbcUpdatePanel);
        }
        // Refreshed on every layout: the show-certificate button is enabled only while the step
        // reports complete.
        showCertificateButton.setEnabled(step.isStateComplete());
        
        center.add(bottomButtonPanel, BorderLayout.CENTER);
                
        add(north, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(skipStep, BorderLayout.SOUTH);
        
        // Needed after removeAll and add so Swing recomputes the layout and redraws.
        revalidate();
        repaint();
    }
    
    private void updateAndShowAliasPanel() {
        LOG.trace("sign : selectkeys");
        LOG.trace("Schluesselauswahl aktualisieren: list, panel ...");
        // Order matters. The alias buttons must exist before their panel is filled, and
        // layoutGui(true) then places the refilled alias area.
        updateAliasList();
        updateAliasPanel();
        layoutGui(true);
        LOG.trace("Schluesselauswahl ist aktualisiert.");
    }

    private void updateIfdList() {
        LOG.trace("sign : selectkeys");
        LOG.trace("Speicherorte-Liste aktualisieren ...");
        // The group is recreated with the list so buttons from an earlier build are not left in
        // it.
        ifdList.clear();
        ifdGroup = new IFDButtonGroup();
        for (AbstractKeyProvider keyProvider : step.getKeyProviderList()) {
            LOG.trace("");
            List<IFDCurvedToggleIconButton> buttons = keyProvider.getIFDCurvedToggleIconButton();
            // A provider may return null when it has no buttons; it is then skipped.
            if (buttons != null) {
                for (IFDCurvedToggleIconButton button : buttons) {
                    // Tab is handled by the key adapter added next, so the focus system's own
                    // traversal keys are turned off for these buttons.
                    button.setFocusTraversalKeysEnabled(false);
                    button.addKeyListener(createKeyAdapterFor(button));
                    ifdGroup.add(button);
                    LOG.debug("Speicherort des Schluessels : {}", button.getText());
                    // Tooltip, visibility and enabled state are set from the licences before the
                    // button is listed.
                    updateIFDButton(button);
                    ifdList.add(button);
                }
            }
        }                   
        LOG.trace("Speicherorte-Liste ist aktualisiert.");
    }

    
    /**
     * Uses the software key store and the alias from the configuration, if a key store is set.
     * Otherwise searches the alias matching the serial number.
     */
    public void loadKeyStoreFromXMLProperties() {
        LOG.trace("sign : selectkeys");
        
        // Stored in keyStore so that setActive later knows to preselect the software location.
        keyStore = step.getSWkeyStore();
        if (keyStore != null) {
            LOG.debug("Schlüssel von SW KeyStore verwenden: {}", keyStore);
            // Requires swKey to exist, that is, the software licence must have allowed the
            // software provider.
            step.setSelectedKeyProvider(swKey);
            swKey.setPinCache(pinCacheKeyStore);
            swKey.setFileToLoad(keyStore.toFile());
            // The cache is copied back after the load so the next load receives the value swKey
            // now holds.
            pinCacheKeyStore = swKey.getPinCache();
            LOG.debug("Boreum selektiert ein Speicherort 'aus Datei'.");
            // A null or blank configured alias leaves the alias unset here.
            if (step.getFromConfigSWAlias() != null && !step.getFromConfigSWAlias().trim().isEmpty()) {
                step.setSelectedAlias(swKey, step.getFromConfigSWAlias());
                LOG.debug("Boreum selektiert ein alias aus config : {}", step.getFromConfigSWAlias());
            }
        } else {
            LOG.trace("Suchen Alias für Serialnumber ...");
            // Without a key store, the alias is looked up by serial number instead; the result
            // only fills serialnumberAlias and serialnumberKeyProvider.
            searchAliasFor(step.getSerialnumber());
        }
    }
    
    /**
     * Formats the message under key with the localized name of the required level as argument {0}.
     * For example, requiredQuality advanced passes the text of
     * step.sign.keychooser.signaturelevel.advanced.
     */
    private JLabel createErrorLabel(String key) {
        String selectedQuality = Messages.getString("step.sign.keychooser.signaturelevel." 
                + requiredQuality.name());       
        LOG.debug("selectedQuality : {}", selectedQuality);
        String errorMessage = MessageFormat.format(Messages.getString(key), selectedQuality);                
        LOG.warn("errorMessage : {}", errorMessage);
        
        JLabel errorLabel = new JLabel(errorMessage);
        // Only a non-empty message becomes focusable and gets an accessible description, so
        // keyboard users can reach the warning.
        if (!errorLabel.getText().isEmpty()) {
            errorLabel.setFocusable(true);
            errorLabel.getAccessibleContext().setAccessibleDescription("Warnung");
            errorLabel.addFocusListener(ComponentUtils.createFocusListenerFor(errorLabel));
        }       
        return errorLabel;
    }

    /**
     * If there are Keys registered on the selected KeyProvider 
     * then the alias is added to {@link #aliasList}.
     * 
     */    
    private void updateAliasList() {
        LOG.trace("sign : selectkeys");
        LOG.trace("Schluesselliste aktualisieren...");

        // Cleared first so that every early return leaves an empty list.
        aliasList.clear();
        List<KeyProvider> touse = step.getKeyProviderToUse();

        if (touse == null || touse.isEmpty()) {
            LOG.debug("KeyProvider getrennt.");
            return;
        }
            
        LOG.debug("KeyProvider verbunden.");
        
        KeyProvider keyProvider = step.getSelectedKeyProvider();
        if (keyProvider == null) {
            LOG.debug("No selected KeyProvider.");
            return;
        }

        LOG.debug("SelectedKeyProvider : {}", keyProvider.getIFDName());  
        // Aliases of the selected provider only, not of every provider in use.
        List<String> allAliases = keyProvider.getAllAliases();
        
        for (String alias : allAliases) {
            // Software key stores may hold entries that are not key entries, such as certificates
            // alone; only key entries are offered for software keys.
            if (keyProvider instanceof SoftwareKey) {
                if (!isKeyEntry(keyProvider, alias)) {
                    LOG.trace("");
                    continue;
                }               
            }
            LOG.debug("alias vorhanden : {}", alias);
            
            // The label is HTML so the display name and, below it in parentheses, the usage name
            // fit on two lines in one button.
            final String buttonLabel = "<html>" 
                    + keyProvider.getDisplayName(alias) 
                    + "<br>(" 
                    + keyProvider.getUsageName(alias) 
                    + ")</html>";
            CertificateQuality aliasQuality = keyProvider.getCertificateQuality(alias);
            // filtert nach Signaturniveau
            if (CertificateQuality.indetermined.equals(requiredQuality) 
                    || requiredQuality.equals(aliasQuality)) {
                aliasList.add(new CurvedToggleIconButton(
                        "action.alias", buttonLabel, alias));
            }
            // The serial-number check runs for every alias, including those the level filter
            // dropped, and without a break, so the last matching alias wins.
            if (serialnumber != null && !serialnumber.trim().isEmpty()) {
                if (alias.contains(serialnumber)) {
                    serialnumberAlias = alias;
                    serialnumberKeyProvider = keyProvider;
                    LOG.info("serialnumber -> in alias gefunden");
                    LOG.info("serialnumber param : {}", serialnumber);
                    LOG.info("serialnumber alias : {}", serialnumberAlias);
                    LOG.debug("serialnumber in card : {}", serialnumberKeyProvider);
                }
            }
        }
     
        // When the level filter left no alias, the providers in use are removed from the step, the
        // view is relaid out without aliases, and selectKeyProviderToUseButton re-evaluates the
        // location selection.
        if (aliasList.isEmpty()) {
            LOG.warn("Für das Signaturniveau -{}- wurde kein passender Alias gefunden, in : {}", 
                    requiredQuality, keyProvider.getIFDName());
            removeAllKeyProvidersFromStep();
            layoutGui(false);
            selectKeyProviderToUseButton();
            return;
        }
        
        LOG.debug("Alle Alias-Buttons fertigstellen.");
        // Every button is enabled and focusable and gets its own alias-selection action from the
        // action factory, built with this view as handler and the button's alias.
        for (CurvedToggleIconButton button : aliasList) {
            String alias = button.getAlias();
            button.setEnabled(true);
            button.setFocusable(true);
            button.setFocusPainted(true);
            button.addActionListener(
                    Document.getInstance().getActionFactory().createAliasSelectionAction(this, alias));
        }
    }

    private void layoutIfdPanel() {
        LOG.trace("sign : selectkeys");
        // The error key is step.<usage in lower case>.error.noIfds, shown when the storage row has
        // no buttons.
        final String key = "step." 
                + KeyUsage.SIGN.toString().toLowerCase() 
                + ".error.noIfds";
        
        updateButtonPanel(ifdBorderPanel, ifdPanel, ifdList, ifdScrollPane, key);
        LOG.debug("Speicherorte-Panel ist aktualisiert.");
    }
    
    /**
     * Shared by both rows. It fills panel with the buttons left to right in one GridBag row, puts
     * panel into scrollPane sized to its content, and places scrollPane in borderPanel. An empty
     * list shows the message for key instead.
     */
    private void updateButtonPanel(JPanel borderPanel, 
            JPanel panel, 
            List<?> buttons, 
            JScrollPane scrollPane,
            String key) {
        
        LOG.trace("sign : selectkeys");
        // All panels, the pane and the list are required; a null fails at once with
        // IllegalArgumentException.
        if (borderPanel == null 
                || panel == null 
                || buttons == null
                || scrollPane == null) {
            throw new IllegalArgumentException("unallowed null value");
        }
        borderPanel.removeAll();
        panel.removeAll();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets  = new Insets(5, 5, 0, 0);
        // Empty list: the message label gets the wider left inset and all spare width.
        if (buttons.isEmpty()) {
            gbc.weightx = 1;
            gbc.insets  = new Insets(5, 15, 0, 0);
            panel.add(createErrorLabel(key), gbc);
        }            
        // The first button gets left inset 15 and weight 0; the last gets inset 5 and weightx 1 so
        // it absorbs spare width and the row stays left aligned. With one button the last-button
        // rule wins. Middle buttons keep the first button's values, because gbc is reused.
        for (int i = 0; i < buttons.size(); i++) {
            if (i == 0) {
                gbc.weightx = 0 ;
                gbc.insets  = new Insets(5, 15, 0, 0);
            }
            if (i == buttons.size() - 1) {
                gbc.weightx = 1;
                gbc.insets  = new Insets(5, 5, 0, 0);
            }
            // Each element is cast to CurvedToggleIconButton, so the list must hold only that type
            // or its subclasses.
            panel.add((CurvedToggleIconButton) buttons.get(i), gbc);
        } 
        
        // The viewport is set first so that adjustScrollPaneSize measures the already filled
        // panel.
        scrollPane.setViewportView(panel);
        adjustScrollPaneSize(scrollPane, 
                scrollPane.getHorizontalScrollBar(), 
                panel);
        
        borderPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1; 
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets  = new Insets(0, 0, 0, 0);
        // The pane fills only horizontally; its height is the preferred height computed above.
        borderPanel.add(scrollPane, gbc);
    }

    /**
     * Ein Alias-Button ist gedrückt.
     * Der selektierte Alias wird als zu signierender gesetzt.
     * In dieser Funktion wird der selektierte Keyprovider gesetzt.  
     */
    @Override
    public void aliasSelected(String alias) {
        LOG.trace("sign : selectkeys");
        // A null alias is logged and ignored.
        if (alias == null) {
            LOG.error("The selected alias was null, it could not be set.");
            return;
        }
        List<KeyProvider> keyProvidersToUse = step.getKeyProviderToUse();
        // Without providers in use, the step's provider and alias are cleared and the alias list
        // and location group reset before the view is redrawn.
        if (keyProvidersToUse == null || keyProvidersToUse.isEmpty()) {
            LOG.error("An alias was selected without selecting the KeyProvider.");
            step.setSelectedKeyProvider(null);
            step.setSelectedAlias(null, null);
            aliasList.clear();
            ifdGroup = new IFDButtonGroup();
            updateGui();
            return;
        } 
        LOG.debug("Alias was selected : {}", alias);
        AbstractKeyProvider selectedKeyProvider = null;
        // Every provider in use is searched without a break, so if several contain the alias, the
        // last one wins.
        for (KeyProvider keyProvider : keyProvidersToUse) {
            List<String> allAliases = keyProvider.getAllAliases();
            if (allAliases != null && !allAliases.isEmpty()) {
                if (allAliases.contains(alias)) {
                    selectedKeyProvider = (AbstractKeyProvider) keyProvider;
                }
            }
         }
        
        // An alias no provider knows leaves the step unchanged.
        if (selectedKeyProvider != null) {
            step.setSelectedKeyProvider(selectedKeyProvider);
            step.setSelectedAlias(selectedKeyProvider, alias);
            LOG.debug("Set Selected KeyProvider : {}", selectedKeyProvider.getIFDName());
            LOG.debug("Set Selected alias : {}", alias);
            LOG.debug("is select key complete ? {}", step.isStateComplete());
        }
    }
    
    /**
     * Set the selected alias according the button 
     * with the name equal to the selected alias in the keyprovider. 
     * Set the selected alias in the step as the selected alias in the keyprovider. 
     * If the keyprovider has no selected alias, the alias matching the serial number
     * or else the default alias is used.
     * If no button with the selected alias completes the step,
     * the alias of the last button is set as selected.
     * 
     * @param keyProvider the selected KeyProvider
     */
    private void selectSelectedAlias(KeyProvider keyProvider) {
        LOG.trace("sign : selectkeys");
        
        String selectedAlias = keyProvider.getSelectedAlias();
        LOG.info("Selected Alias : {}", selectedAlias);
        
        // The serial number and the search result are refreshed first so the fallback below can
        // use them.
        serialnumber = step.getSerialnumber();
        searchAliasFor(serialnumber);
        LOG.debug("serialnumber : -{}-", serialnumber);
        // When the provider has no alias, the fallback order is: the alias containing the serial
        // number, found in any provider in use, then the provider's default alias. A non-null
        // result is written to the step at once.
        if (selectedAlias == null) {
            if (serialnumberAlias != null && !serialnumberAlias.trim().isEmpty()) {
                LOG.debug("KeyProvider has no selected alias. Try to get the serialnumber alias ...");
                selectedAlias = serialnumberAlias; 
                LOG.debug("Set serialnumber alias as selected: {}", selectedAlias);
            } else {
                LOG.debug("KeyProvider has no selected alias. Try to get the first alias as default ...");
                selectedAlias = keyProvider.getDefaultAlias();
                LOG.debug("Set defaultAlias as selected: {}", selectedAlias);
            }
            if (selectedAlias != null) {
                step.setSelectedAlias(keyProvider, selectedAlias);
                LOG.debug("");
            }
            LOG.debug("step selectkeys complete : {} ", step.isStateComplete());
        }
       
        String newAlias = null;
        // Selects the button whose alias equals selectedAlias and returns as soon as the step is
        // then complete. After the loop, newAlias holds the last button's alias.
        for (CurvedToggleIconButton aliasButton : aliasList) {
            newAlias = aliasButton.getAlias();
            if (newAlias != null && newAlias.equals(selectedAlias)) {
                LOG.debug("selecting aliasButton with alias : {}", selectedAlias);
                aliasButton.setSelected(true); 
                boolean complete = step.isStateComplete();
                LOG.debug("step selectkeys complete : {} ", complete);
                if (complete) {
                    return;
                }
            }
        }
        // Empty alias list: there is nothing to fall back to.
        if (newAlias == null) {
            return;
        }
        // Otherwise the last button's alias is set in the provider and the step. For example,
        // buttons A and B with selected alias C end with B as the selected alias.
        LOG.warn("alias " + selectedAlias + " could not be set as selected because it was not found.");
        keyProvider.setSelectedAlias(newAlias);
        step.setSelectedAlias(keyProvider, newAlias);
    }
    
    /**
     * Zeichnet die Alias-Liste neu und selektiert
     * im selektierten KeyProvider den passenden Alias
     * (siehe {@link #selectSelectedAlias(KeyProvider)}).
     */
    private void updateAliasPanel() {
        LOG.trace("sign : selectkeys");
                                
        // The row is redrawn before the checks, so even without a provider it shows the current
        // buttons or the noAliases message.
        updateButtonPanel(aliasBorderPanel, aliasPanel, aliasList, 
                aliasScrollPane, "step.sign.error.noAliases");
                        
        List<KeyProvider> touse = step.getKeyProviderToUse();
        if (touse == null || touse.isEmpty()) {
            LOG.debug("KeyProvider getrennt.");
            return;
        }
            
        LOG.debug("KeyProvider verbunden.");
               
        KeyProvider selectedKeyProvider = step.getSelectedKeyProvider();
        if (selectedKeyProvider == null) {
            LOG.debug("No selected KeyProvider");
            return;
        }

        LOG.debug("SelectedKeyProvider : {}", selectedKeyProvider.getIFDName());
        
        selectSelectedAlias(selectedKeyProvider);        
        revalidate();
        repaint();
    }
    
    /**
     * Setzt den Tooltip eines Speicherort-Buttons und schaltet ihn
     * gemäß Lizenz sichtbar bzw. editierbar.
     * @param button
     */
    private void updateIFDButton(IFDCurvedToggleIconButton button) {
        LOG.trace("sign : selectkeys : updateIFDButton ...");
        if (button == null) {
            LOG.warn("IFDCurvedToggleIconButton was null!");
            return;
        }
        
        // Card buttons get a fixed tooltip, and software buttons show the configured software
        // provider value. Other types keep their own tooltip.
        if (button.getKeyProviderEntry().getKeyProviderType() == KeyProviderSource.CARD) {
            button.setToolTipText(Messages.getString("selectkeys.ifd.nocard.tooltip"));
        } 
        else if (KeyProviderSource.SOFTWARE.equals(button.getKeyProviderEntry().getKeyProviderType())) {
            button.setToolTipText(step.getFromConfigSWProvider());
        }
        // Visibility and enabled state both come from the licences; see isLicenseVisible and
        // isLicenseEditable.
        button.setVisible(isLicenseVisible(button.getKeyProviderEntry()));
        button.setEnabled(isLicenseEditable(button.getKeyProviderEntry()));

        LOG.trace("sign : selectkeys : updateIFDButton done.");        
    }

    /**
     * Keyboard handling for one storage button: Tab leaves it through normal focus traversal, and
     * arrow keys move within the group with wrap-around.
     */
    private KeyListener createKeyAdapterFor(IFDCurvedToggleIconButton button) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // An event already consumed by another listener is left alone.
                if (keyEvent.isConsumed()) {
                    return;
                }
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.VK_TAB:
                        if (keyEvent.isShiftDown()) {
                            // Backward traversal starts at the parent panel, so Shift+Tab skips
                            // the other buttons of the row.
                            button.getParent().transferFocusBackward();
                        } else {
                            button.transferFocus();
                        }
                        // Consumed so that no other handler acts on the same key press.
                        keyEvent.consume();
                        break;
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_RIGHT:                                          
                        // The ordered list and the button ids are rebuilt on every arrow press, so
                        // they match the group as it is now.
                        ifdGroup.createListFromGroup();
                        IFDCurvedToggleIconButton next = ifdGroup.getNextFromFocused(button);
                        // A hidden or disabled target is not skipped over; focus moves on normally
                        // instead.
                        if (next != null 
                                && next.isVisible() 
                                && next.isEnabled()) {
                            next.requestFocus();
                        } else {
                            button.transferFocus();
                        }
                        keyEvent.consume();
                        break;
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_UP:      
                        ifdGroup.createListFromGroup();
                        IFDCurvedToggleIconButton previous = ifdGroup.getPreviousFromFocused(button);
                        if (previous != null 
                                && previous.isVisible() 
                                && previous.isEnabled()) {
                            previous.requestFocus();
                        } else {
                            button.transferFocusBackward();
                        }
                        keyEvent.consume();
                        break;
                    default:
                        break;
                }
            }
        };
    }
       
    /**
     * A null entry counts as invisible. Software, sign-service and BNOTK buttons follow their
     * licences, and every other type, including cards, is visible.
     */
    private boolean isLicenseVisible(KeyProviderEntry entry) {
        LOG.trace("sign : selectkeys");
        if (entry == null) {
            return false;
        }
        switch (entry.getKeyProviderType()) {
            case SOFTWARE:
                return Document.getInstance().getProductFunctions()
                        .getLicence(PROCESS_SIGN_KEY_SOFTWARE).isVisible();
            
            case NET_SIGNER:
                return Document.getInstance().getProductFunctions()
                        .getLicence(PROCESS_SIGN_KEY_SIGNSERVICE).isVisible();
                
            case BNOTK:
                return Document.getInstance().getProductFunctions()
                        .getLicence(PROCESS_SIGN_KEY_BNOTK).isVisible();
                
            default:
                return true;
        }
    }
    
    private boolean isLicenseEditable(KeyProviderEntry entry) {
        LOG.trace("sign : selectkeys");
        if (entry == null) {
            return false;
        }
        LicenceTyp licenceValue;
        switch (entry.getKeyProviderType()) {
            // Software keys are also locked while the level is qualified, so the software location
            // cannot be chosen for qualified signatures.
            case SOFTWARE:
                licenceValue = Document.getInstance()
                        .getProductFunctions()
                        .getLicence(PROCESS_SIGN_KEY_SOFTWARE);
                return licenceValue.isEditable() 
                        && !CertificateQuality.qualified.equals(requiredQuality);
            
            case NET_SIGNER:
                return Document.getInstance().getProductFunctions()
                        .getLicence(PROCESS_SIGN_KEY_SIGNSERVICE).isEditable();
                
            case BNOTK:
                return Document.getInstance().getProductFunctions()
                        .getLicence(PROCESS_SIGN_KEY_BNOTK).isEditable();
                
            // Card and any other type are editable.
            default:
                LOG.trace("Licence : CARD = default = editable. Ausser, wenn BNOTK in Einstellungen eingeschaltet.");
                return true;
        }       
    } 
    
    protected void removeAllKeyProvidersFromStep() {
        LOG.trace("sign : selectkeys");
        LOG.debug("Removing all KeyProvidersToUse from step...");
        List<KeyProvider> keyProviderToUse = step.getKeyProviderToUse();
        // Nothing to do when no provider is in use.
        if (keyProviderToUse == null || keyProviderToUse.isEmpty()) {
            return;
        }
        for (KeyProvider keyProvider : keyProviderToUse) {
            // Null entries in the list are skipped; each other provider is removed through the
            // step.
            if (keyProvider == null) {
                continue;
            }
            step.removeKeyProviderToUse(keyProvider);            
        }
        LOG.debug("All KeyProvidersToUse were removed from step.");
        return;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        LOG.trace("sign : selectkeys");
        // Every step change triggers a full refresh, then the skip panel is told with a null
        // event.
        updateGui();
        skipStep.stateChanged(null);
    }
    
    /**
     * Aktualisiert die Speicherort-Buttons.
     * Wird ein KeyProvider gefunden, wird die Alias-Liste angezeigt,
     * sonst werden alle KeyProvider aus dem Schritt entfernt.
     * Anschließend wird der passende Speicherort-Button selektiert.
     */
    private void updateGui() {
        LOG.trace("sign : selectkeys : update GUI ...");
        // aktualisiert Enable von Buttons       
        for (IFDCurvedToggleIconButton button : ifdList) {
            if (button.getKeyProviderEntry().getKeyProviderType() == KeyProviderSource.SOFTWARE) {
                button.setEnabled(isLicenseEditable(button.getKeyProviderEntry()));
            }
            
        }

        List<KeyProvider> touse = step.getKeyProviderToUse();
        // No provider in use: the alias area is hidden and no location is reselected here.
        if (touse == null || touse.isEmpty()) {
            LOG.debug("KeyProvider getrennt.");
            aliasList.clear();
            layoutGui(false);
            return;
        }   
        LOG.debug("KeyProvider verbunden.");

        // Uses this view's lookup, which falls back to the serial-number provider or the first
        // provider in use.
        KeyProvider keyProvider = getSelectedKeyProvider();
        if (keyProvider == null) {
            LOG.debug("No selected KeyProvider was found.");
            // No provider found: the step is cleared of providers and the alias area hidden.
            removeAllKeyProvidersFromStep();
            aliasList.clear();
            layoutGui(false);
        } else {
            LOG.debug("Selected KeyProvider found : {}", keyProvider.getIFDName());
            updateAndShowAliasPanel();
        }

        // Runs in both branches so the location buttons match the provider now selected in the
        // step.
        selectKeyProviderToUseButton();
        LOG.trace("... updateGui done.");
    }

    @Override
    public Certificate getSelectedCertificate() {
        return null;
    }
    
    /**
     * If selected KeyProvider was found then return it.
     * Otherwise the KeyProvider with an alias containing the serial number is returned,
     * else the first of the list of all KeyProviders to use.
     * @return the selected KeyProvider, the serial number KeyProvider or the first of the list 
     */    
    public KeyProvider getSelectedKeyProvider() {
        LOG.trace("sign : selectkeys");
        // A provider selected in the step always wins.
        if (step.getSelectedKeyProvider() != null) {
            return step.getSelectedKeyProvider();
        }
        
        serialnumber = step.getSerialnumber();
        List<KeyProvider> keyProviderToUse = step.getKeyProviderToUse();
        // Otherwise the first alias, in provider order, that contains the serial number decides,
        // and the search result fields are updated on the way.
        for (KeyProvider keyProvider : keyProviderToUse) {
            LOG.debug("KeyProvider to use found : {}", keyProvider.getIFDName());
            List<String> allAliases = keyProvider.getAllAliases();
            for (String alias : allAliases) {
                if (alias.contains(serialnumber)) {
                    LOG.info("Alias mit serialnumber gefunden : {}", serialnumber);
                    serialnumberAlias = alias;
                    serialnumberKeyProvider = keyProvider;
                    LOG.debug("");
                    return serialnumberKeyProvider;
                }
            }
        }
        if (keyProviderToUse == null || keyProviderToUse.isEmpty()) {
            return null;
        }
        // Last fallback is the first provider in use.
        LOG.debug("No key provider was selected. Use the first of the existing one: {}", keyProviderToUse.get(0).getIFDName());
        return keyProviderToUse.get(0);
    }
    
    /**
     * Selektiert den Speicherort-Button des selektierten KeyProviders.
     * Gibt es keinen KeyProvider zum Verwenden, wird vorselektiert:
     * bei einem Speicherort eine Karte, bei zwei Speicherorten und
     * Signaturniveau Q der zweite Speicherort.
     */
    private void selectKeyProviderToUseButton() {
        LOG.trace("sign : selectkeys");
        LOG.debug("Select KeyProvider to use button ... ");
        
        KeyProvider selectedKeyProvider = step.getSelectedKeyProvider();
        if (selectedKeyProvider != null) {
            LOG.debug("Selected KeyProvider : {}"
                    , selectedKeyProvider.getIFDName());
            LOG.debug("Selected Alias ? : {}"
                    , selectedKeyProvider.getSelectedAlias());
            // The selection is cleared first, then the button whose ifdTag equals the provider's
            // IFD name is selected and focused.
            ifdGroup.clearSelection();
            for (IFDCurvedToggleIconButton button : ifdList) {
                LOG.trace("button : {}"
                        , button.getText());
                if (button.getIfdTag() != null 
                        && button.getIfdTag().equals(selectedKeyProvider.getIFDName())) {
                    LOG.debug("Selected Speicherort : {}"
                            , button.getIfdTag());
                    ifdGroup.setSelected(button.getModel(), true);
                    button.requestFocus();
                    // Stops at the first matching button once the step is complete. Otherwise it
                    // checks later buttons and finally logs that no alias fits the level.
                    if (step.isStateComplete()) {
                        LOG.debug("step selectkeys complete : true");
                        return;
                    }
                }
            }
            LOG.info("Kein passender Alias für Signaturniveau -{}- in -{}- gefunden.", 
                    requiredQuality, selectedKeyProvider.getIFDName());
        } else {
            LOG.debug("No selected KeyProvider...");
        }
        
        // Only when no provider is in use: the selection and alias list are reset and a location
        // is preselected by count.
        List<KeyProvider> keyProviderToUse = step.getKeyProviderToUse();
        if ((keyProviderToUse == null || keyProviderToUse.isEmpty())) {
            ifdGroup.clearSelection();
            aliasList.clear();
            int ifdCount = ifdList.size();
            // One location is selected only if it is a usable card. With two locations and level
            // qualified, the second button is selected without further checks. With software added
            // before the card, software plus card gives the card. Any other count selects nothing.
            switch (ifdCount) {
                case 1 :  LOG.debug("1 Speicherort : {}"  , ifdList.get(0).getText()); 
                          IFDCurvedToggleIconButton button = ifdList.get(0);                       
                          if (button.isKeySourceCard()
                                  && button.isEnabled()
                                  && button.isVisible()
                                  && button.isFocusable()) {
                              ifdGroup.setSelected(button.getModel(), true);
                          }
                          break;
                case 2 :  if (requiredQuality == CertificateQuality.qualified) { 
                        LOG.debug("2 Speicherorte : Q Lesegerät : {}"  , ifdList.get(1).getText());
                        ifdGroup.setSelected(ifdList.get(1).getModel(), true);
                    } else {
                        LOG.debug("2 Speicherorte. Bitte wählen Sie eins aus.");
                    }
                    break;
                default : LOG.debug("{} Speicherorte. Bitte wählen Sie eins aus."  , ifdList.size()); 
                          break;
            }
        }
    }
                
    private void adjustScrollPaneSize(
            JScrollPane scrollPane, 
            JScrollBar scrollBar, 
            JPanel panel) {
        Dimension preferredPanelSize = panel.getPreferredSize();
     
        // The height is the panel height plus the scroll-bar height, so the bar does not cover the
        // buttons. For example, a 40-pixel panel and a 17-pixel bar give 57.
        int height = (int) preferredPanelSize.getHeight(); 
        height += (int) scrollBar.getPreferredSize().getHeight();
        
        // Width is the panel's preferred width, and the preferred size is set equal to the
        // minimum.
        scrollPane.setMinimumSize(
                new Dimension((int) preferredPanelSize.getWidth(), height));
        scrollPane.setPreferredSize(
                scrollPane.getMinimumSize());
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        JScrollBar scrollBar = (JScrollBar) e.getSource();
        
        // Finds which pane's bar changed and resizes that pane for its own panel.
        if (scrollBar.equals(aliasScrollPane.getHorizontalScrollBar())) {
            adjustScrollPaneSize(aliasScrollPane, scrollBar, aliasPanel);
            
        } else if (scrollBar.equals(ifdScrollPane.getHorizontalScrollBar())) {
            adjustScrollPaneSize(ifdScrollPane, scrollBar, ifdPanel);
        }
    }
    
    @Override
    public void aliasWasSelected() {
        LOG.trace("sign : selectkeys : nohing to do");
        LOG.warn("The aliasWasSelected method should not be called in this class as it is not implemented!");
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        LOG.trace("sign : selectkeys");
        // Any property change, whatever its name, rebuilds the whole view.
        reinitGUI();
    }
    
    private void reinitGUI() {
        LOG.trace("sign : selectkeys");
        // Same order as in the constructor, plus updateGui to restore the selection from the step.
        // Key providers are not registered again, so the existing ones supply the buttons.
        initGui();        
        layoutGui(false);
        updateIfdList();        
        layoutIfdPanel();
        updateGui();
        JComponentUtils.setLookByLicence(this, step.getLicenceTyp());
    }

    @Override
    public SkippableStep getSkippableStep() {
        return step;
    }

    @Override
    public boolean getSkipStep() {
        // Delegated to the step, which keeps the skip flag.
        return step.skipStep();
    }

    @Override
    public void setSkipStep(boolean skip) {
        LOG.trace("sign : selectkeys : {}", skip);
        step.skipStep(skip);
    }
    
    public boolean isStepComplete() {
        LOG.trace("sign : selectkeys");
        // Delegated to the step; this view keeps no completion state.
        return step.isStateComplete();
    }
    
    /**
     * Sucht beim Aktivieren den Alias zur Seriennummer und selektiert
     * danach einen Speicherort vor:
     * <ul>
     * <li> ohne Key Store und Seriennummer: Software-Schlüssel (einziger Speicherort) oder Signaturkarte
     * <li> mit Key Store: Software-Schlüssel, der Key Store wird geladen
     * <li> mit Seriennummer: Signaturkarte
     * <li> bei Signaturniveau Q: Signaturkarte
     * </ul>
     * 
     * @param active
     */
    public void setActive(boolean active) {            
        LOG.trace("sign : selectkeys");
        if (active) {
            LOG.debug("set active : sign : selectkeys");
            LOG.debug("keyStore : {}", keyStore);
            // The serial number and its alias match are refreshed before preselection.
            serialnumber = step.getSerialnumber();
            searchAliasFor(serialnumber);
            if (serialnumber != null && !serialnumber.trim().isEmpty()) {
                LOG.info("serialnumber parameter : {}", 
                        serialnumber.trim().isEmpty() 
                            ? " kein serialnumber in Parametern | config" 
                            : serialnumber);
                LOG.info("selected alias : {}", serialnumberAlias);
                LOG.debug("selected card  : {}", serialnumberKeyProvider);  
            }
            // Preselection runs on a later Swing event turn, after the updates already queued.
            SwingUtilities.invokeLater(() -> {
                LOG.trace("sign : selectkeys");
                
                // A complete step with skipping enabled is left as it is.
                if (step.isStateComplete() && skipStep.isSkipStepEnabled()) {
                    LOG.debug("step selectkeys complete : true");
                    return;
                }                   
                
                LOG.debug("step selectkeys complete : false");
                LOG.debug("Speicherorte = {}", ifdList.size());
                // Walks the buttons in order, acts on the first one that fits a rule, then breaks.
                // Buttons that fit no rule continue the loop.
                for (IFDCurvedToggleIconButton button : ifdList) {
                    LOG.debug("Speicherort = {}", button.getText()); 
                    // No key store and no serial number: a single usable software location is
                    // selected without a click. With at most two locations, a usable card is
                    // selected and clicked and the process may move on. For software plus card,
                    // software fails the size test and falls through, and the card is clicked.
                    if (keyStore == null 
                            && (serialnumber == null || serialnumber.trim().isEmpty())) {
                        
                        LOG.debug("-Keine- Standard Einstellungen für Schlüsselauswahl.");
                        if (ifdList.size() == 1  
                                && button.isKeySourceSW()
                                && button.isEnabled()
                                && button.isVisible()
                                && button.isFocusable()) {                            
                            ifdGroup.setSelected(button.getModel(), true);
                        } else if (ifdList.size() <= 2
                                && button.isKeySourceCard()
                                && button.isEnabled()                                 
                                && button.isVisible()
                                && button.isFocusable()) {
                            LOG.debug("Boreum selektiert Signaturkarte vor.");
                            ifdGroup.setSelected(button.getModel(), true);
                            button.doClick();
                            nextUncompleteStep();
                        } else {
                            continue;
                        }
                    } else if (keyStore != null 
                            && button.isKeySourceSW()
                            && button.isEnabled()   
                            && button.isVisible()
                            && button.isFocusable()) {  
                        LOG.debug("-keystore- Boreum selektiert 'Schlüssel aus Datei' : {}", keyStore);
                        ifdGroup.setSelected(button.getModel(), true);
                        LOG.debug("selected key provider : {}", step.getSelectedKeyProvider());
                        // The file is loaded only while the step is not yet complete; the PIN
                        // cache is passed in and copied back as in loadKeyStoreFromXMLProperties.
                        if (!step.isStateComplete()) {
                            LOG.debug("keyStore laden...");
                            swKey.setPinCache(pinCacheKeyStore);
                            swKey.setFileToLoad(keyStore.toFile());
                            pinCacheKeyStore = swKey.getPinCache();

                            nextUncompleteStep();
                        } else {
                            LOG.debug("complete : Keystore ist geladen.");                            
                        }
                    } else if (serialnumber != null 
                            && !serialnumber.trim().isEmpty() 
                            &&  button.isKeySourceCard()
                            && button.isEnabled()   
                            && button.isVisible()
                            && button.isFocusable()) { 
                            LOG.debug("-serialnumber- Boreum selektiert Card.");                         
                            ifdGroup.setSelected(button.getModel(), true);
                            button.doClick();
                            nextUncompleteStep();
                    } else if (CertificateQuality.qualified.equals(requiredQuality)
                            &&  button.isKeySourceCard()
                            && button.isEnabled()   
                            && button.isVisible()
                            && button.isFocusable()) {
                        LOG.debug("Signaturniveau = Q + Card");
                        ifdGroup.setSelected(button.getModel(), true);
                        button.doClick();
                        nextUncompleteStep();                  
                    } else {
                        LOG.debug("Boreum trifft keine Vorselektion für Kombination: \n"
                                + "Signaturniveau : {} und \n"
                                + "Speicherort : {}", requiredQuality, button.getKeyProviderEntry().getKeyProviderType());
                        continue;
                    }
                    // Stops after the first button that fit a rule.
                    break; 
                }                
                LOG.debug("step selectkeys complete : {}", step.isStateComplete() && skipStep.isSkipStepEnabled());               
            });
        } else {
            LOG.debug("set active = false : sign : {}", step.getStepName());
        }
    }

    private void nextUncompleteStep() {   
        // Moves on only when the step is complete and the policy is skipCompletedStep, lastStep or
        // runProcess; other policies leave the user on this step.
        if (step.isStateComplete()) {
            switch (step.getProcessPolicy()) {
                case skipCompletedStep:
                case lastStep:
                case runProcess:
                    step.getParent().nextUncompleteStep();
                    break;
                default: break;
            }
        }
    }

    /**
     * Returns the key usage of this view.
     * @return SIGN
     */
    public KeyUsage getKeyUsage() {
        LOG.trace("sign : selectkeys : SIGN");
        return KeyUsage.SIGN;
    }

    @Override
    public void requestFocus() {
        // Empty method
    }    

    @Override
    public void terminalAdded(TerminalModel terminal) {
        LOG.trace("sign : selectkeys");
        // A terminal change alters the card buttons, so the whole view is rebuilt.
        reinitGUI();
    }

    @Override
    public void terminalRemoved(TerminalModel terminal) {
        LOG.trace("sign : selectkeys");
        reinitGUI();
    }

    @Override
    public void selectAlias(AbstractKeyProvider keyProvider) {
        LOG.trace("sign : selectkeys");
        LOG.debug("Set Selected KeyProvider : {}", keyProvider.getIFDName());
        // Sets only the selected provider in the step; no alias is set here.
        step.setSelectedKeyProvider(keyProvider);
    }
    /**
     * Klasse für IFD-Buttons zum Erfassen von verschiedenen Aktionen aus der Tastatur,
     * (z.B. Auswahl des Buttons in der Gruppe mit der Pfeiltaste).
     * <li> Generiert eine geordnete Liste der Ifd-Gruppe,
     * um auf das vorherige/nächste Element zuzugreifen
     */
    protected class IFDButtonGroup extends ButtonGroup {
        
        private static final long serialVersionUID = -7499109778321269525L;
        /**
         * Snapshot of the group's buttons in insertion order. It is null until createListFromGroup
         * runs, so that call must come before the lookups.
         */
        private List<IFDCurvedToggleIconButton> listFromGroup;
        
        protected void createListFromGroup() {
            listFromGroup = new ArrayList<>(getButtonCount());
            Enumeration<AbstractButton> elements = getElements();
            int ifdListIndex = -1;
            while (elements.hasMoreElements()) {
                IFDCurvedToggleIconButton button 
                    = (IFDCurvedToggleIconButton) elements.nextElement();
                ifdListIndex++;
                // Each button's id becomes its index in the snapshot, which the lookups below use
                // directly.
                button.setId(ifdListIndex);
                listFromGroup.add(button);
            }
        }    
        
        protected IFDCurvedToggleIconButton getNextFromFocused(IFDCurvedToggleIconButton focused) {
            // Wraps around: the last button is followed by the first. With three buttons, id 2
            // gives index 0.
            if (focused.getId() == listFromGroup.size() - 1) {
                return listFromGroup.get(0);
            }
            return listFromGroup.get(focused.getId() + 1);
        }
        
        protected IFDCurvedToggleIconButton getPreviousFromFocused(IFDCurvedToggleIconButton focused) {
            // Wraps around the other way: id 0 gives the last index, 2 with three buttons.
            if (focused.getId() == 0) {
                return listFromGroup.get(listFromGroup.size() - 1);
            }
            return listFromGroup.get(focused.getId() - 1);
        }
        
    }

    /**
     * Sucht in der Liste der KeyProvider nach einem Alias, der die Seriennummer enthält.
     * @param serialnumber die gesuchte Seriennummer
     */
    private void searchAliasFor(String serialnumber) {
        LOG.trace("sign : selectkeys");
        // A null or blank serial number is ignored and the earlier result is kept.
        if (serialnumber == null || serialnumber.trim().isEmpty()) {
            return;
        }
        List<KeyProvider> keyProvidersToUse = step.getKeyProviderToUse();
        
        if (keyProvidersToUse == null || keyProvidersToUse.isEmpty()) {
            LOG.debug("{}", keyProvidersToUse);
            return;
        }

        // The first match in provider order wins and ends the search, unlike updateAliasList,
        // where later matches overwrite earlier ones.
        for (KeyProvider keyProvider : keyProvidersToUse) {
            LOG.debug("KeyProvider to use gefunden {}", keyProvider.getIFDName());
            List<String> allAliases = keyProvider.getAllAliases();
            for (String alias : allAliases) {
                LOG.debug("Alias : {}", alias);
                if (alias.contains(serialnumber)) {
                    LOG.info("Alias mit serialnumber gefunden : {}", serialnumber);
                    serialnumberAlias = alias;
                    serialnumberKeyProvider = keyProvider;
                    return;
                }
            }
         }
    }
    
    
    private boolean isKeyEntry(KeyProvider keyProvider, String alias) {
        LOG.debug("KeyProvider ({})", keyProvider.getIFDName());
        try {
            // KeyStore.isKeyEntry is true only for key entries. A KeyStoreException, which
            // KeyStore throws when it is not initialized, also counts as no key.
            if (keyProvider.getKeyStore().isKeyEntry(alias)) {                
                return true;
            } else {               
                LOG.error("Alias ({}) ist kein privater Schlüssel", alias);
                return false;
            }
        } catch (KeyStoreException e) {            
            LOG.error("Alias ({}) ist kein privater Schlüssel", alias);
            return false;
        }
    }
}
