/*
 * Tracks which smart-card terminals currently hold usable keys for one key usage, and offers one
 * selectable button per terminal. The OCF key store calls aliasAdded and aliasRemoved through
 * OCFKeyStoreListener. Accepted aliases are grouped into TerminalModel entries by card terminal
 * name, and registered TerminalListener objects are told when a terminal first appears or loses
 * its last alias. getIFDCurvedToggleIconButton rebuilds a CardKey per terminal and the buttons for
 * them. ifdSelected then looks up that CardKey by terminal name, notifies AliasListener objects
 * and makes it the step's only key provider.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.mcard.AliasModel;
import de.dalrefen.ecard.client.model.keyprovider.mcard.MCardUtil;
import de.dalrefen.ecard.client.model.keyprovider.mcard.OCFHandler;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalListener;
import de.dalrefen.ecard.client.model.keyprovider.mcard.TerminalModel;
import de.dalrefen.gov2.jca_provider.OCFKeyStoreListener;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.server.BNotK;
import de.drariren.csl.uom.res.impl.PrivateKeyResourceImpl;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

public class TerminalKey extends AbstractKeyProvider implements OCFKeyStoreListener {

    /**
     * Prefix of getIFDName; keyUsage is appended to it, so each usage gets its own name.
     */
    private static final String KEYSTORE_ID = "signer_card";

    /**
     * Terminal name to CardKey, filled only by getIFDCurvedToggleIconButton and read by
     * ifdSelected; it is empty until buttons have been built.
     */
    private Map<String, CardKey> terminals = new HashMap<String, CardKey>();

    /**
     * Terminals known to hold at least one accepted alias; removeAliasFromTerminal drops a
     * terminal once it has no aliases left.
     */
    private Set<TerminalModel> terminalEntries = new HashSet<TerminalModel>();

    /**
     * One list holds both TerminalListener and AliasListener entries, told apart by the class
     * passed to add and getListeners.
     */
    private EventListenerList listenerList = new EventListenerList();

    public TerminalKey(final TerminalListener terminalListener,
            final AliasListener aliasListener, final KeyProviderStep step, KeyUsage keyUsage) {
        super(null, step, KeyProviderSource.CARD, keyUsage);
        addTerminalListener(terminalListener);
        addAliasListener(aliasListener);

        // Registering with the shared OCFHandler is what makes aliasAdded and aliasRemoved get
        // called for card keys.
        final OCFHandler ocfHandler = OCFHandler.getInstance(null);
        ocfHandler.addListener(this);

        try {
            // Loaded with no stream and no password, so the OCF provider itself supplies the key
            // entries from the cards.
            keyStore = KeyStore.getInstance("OCF");
            keyStore.load(null, null);

        } catch (final Exception ex) {
            // Failures are only logged, so the object is still built even if the OCF store could
            // not be loaded.
            LOG.error("", ex);
        }

    }

    public void addTerminalListener(final TerminalListener listener) {
        listenerList.add(TerminalListener.class, listener);
    }

    /**
     * getListeners returns the registered listeners as an array, so each one is called in turn on
     * the caller's thread.
     */
    public void fireTerminalAdded(final TerminalModel terminal) {
        for (final TerminalListener listener : listenerList
                .getListeners(TerminalListener.class)) {
            listener.terminalAdded(terminal);
        }
    }

    public void fireTerminalRemoved(final TerminalModel terminal) {
        for (final TerminalListener listener : listenerList
                .getListeners(TerminalListener.class)) {
            listener.terminalRemoved(terminal);
        }
    }

    public void addAliasListener(final AliasListener listener) {
        listenerList.add(AliasListener.class, listener);
    }

    public void fireSelectAlias(final AbstractKeyProvider keyProvider) {
        LOG.trace("");
        for (final AliasListener listener : listenerList
                .getListeners(AliasListener.class)) {
            listener.selectAlias(keyProvider);
        }
    }

    @Override
    public String getIFDName() {
        // The prefix and usage are joined with no separator between them.
        return KEYSTORE_ID + keyUsage.toString();
    }

    @Override
    public String getUsageName(final String alias) {
        return null;
    }

    @Override
    public void setFileToLoad(final File file) {
        // Always throws, since this provider reads keys from cards and never from a file.
        throw new IllegalArgumentException("try to load file for smartcard");
    }

    /**
     * Returns the field itself rather than a copy, so callers see later additions and removals.
     */
    public Set<TerminalModel> getTerminalEntries() {
        return terminalEntries;
    }

    @Override
    public List<IFDCurvedToggleIconButton> getIFDCurvedToggleIconButton() {
        LOG.trace("");
        /*
         * Lade aus der SignerValidationProcessor , lesen Sie die BNotK Config
         * ,  wenn es eines gibt unseres AliasListe sollte leeren
         * */
        final BNotK bNotK = SignerValidationProcessor.getInstance().getBNotK();
        // With a BNotK configuration and signing usage, card terminals are hidden: the map is
        // cleared and no buttons are returned.
        if (bNotK != null && keyUsage == KeyUsage.SIGN) {
            LOG.info("BNotK-Fernsignatur wurde aktiviert.");
            LOG.trace("terminals.clear ...");
            terminals.clear();
            return Collections.emptyList();
        } else {
            LOG.trace("terminals.clear ...");
            // The map is rebuilt on every call, so each call creates fresh CardKey objects and any
            // earlier ones are dropped.
            terminals.clear();
            if(terminalEntries.isEmpty()) {
                return new ArrayList<>();
            }
            for (final TerminalModel terminal : terminalEntries) {
                final CardKey cardKey = new CardKey(terminal, step, keyUsage);
                terminals.put(terminal.getName(), cardKey);
            }
        }

        final List<IFDCurvedToggleIconButton> result = new ArrayList<IFDCurvedToggleIconButton>();

        for (Map.Entry<String, CardKey> entry : terminals.entrySet()) {
            final String terminalName = entry.getKey();
            final CardKey cardKey = entry.getValue();

            // The key depends only on keyProviderType, so every terminal button gets the same one;
            // the terminal name is what tells them apart.
            final String buttonKey = getButtonKeyForKeyProviders(keyProviderType);
            final IFDCurvedToggleIconButton button = new IFDCurvedToggleIconButton(
                    buttonKey, terminalName,
                    cardKey.getKeyProviderEntry(), terminalName);
            LOG.trace("{} : {}", buttonKey, button.getText());

            button.setFocusable(true);
            button.setFocusPainted(true);
            // The action is bound to this provider and the terminal name, which is the key later
            // used to look up terminals in ifdSelected.
            button.addActionListener(Document.getInstance().getActionFactory()
                    .createIFDSelectionAction(this, terminalName));
            LOG.trace("Terminal Key : add Button : {}", button.getText());
            result.add(button);
        }

        return result;

    }

    @Override
    public void aliasAdded(final String alias) {
        LOG.trace("KeyUSage: {}", keyUsage);
        // Aliases already held by any terminal are ignored, so a repeated event adds nothing
        // twice.
        if (isAliasExists(alias)) {
            return;
        }
        try {
            // Certificate-only entries carry no private key and are skipped.
            if (!keyStore.isKeyEntry(alias)) {
                return;
            }
                if (LOG.isTraceEnabled()) {
                    LOG.trace("check certificate for alias... : {}", alias);
                }
                final OCFPrivateKey ocfPrivateKey = (OCFPrivateKey) keyStore
                        .getKey(alias, null);
                LOG.trace("card service class... : {}", ocfPrivateKey
                        .getCardService().getClass().getName());
                final GovCS cardService = ocfPrivateKey.getCardService();
                // The secure card context is set up through the key's card service before the
                // certificate is read from the store.
                MCardUtil.allocateSecureCardContext(cardService.getCardObject(),
                        keyStore);

            final Certificate certificate = Certificate.forX509(keyStore.getCertificate(alias));
            // Without a readable certificate the key usage cannot be checked, so the alias is
            // dropped.
            if(certificate == null) {
                LOG.debug("Kein {}-Zertifikat gefunden: in Termianl : {}"
                        ,keyUsage, alias);
                LOG.trace("return : certificate is null for terminal : {}", alias);
                    return;
            }

            final int usage = MCardUtil.getUsage(certificate.getKeyUsage());
            boolean canbeEntered = false;

            // Accepted if the certificate's usage bits contain every bit of at least one mask;
            // usage 0b0110 passes mask 0b0100 (0b0110 & 0b0100 = 0b0100) but fails mask 0b1001
            // (result 0).
            for (final int keyUsageEntered : keyUsageMask) {
                canbeEntered = (usage & keyUsageEntered) == keyUsageEntered;
                if (canbeEntered) {
                    break;
                }
            }
            if (!canbeEntered) {
                return;
            }

            LOG.trace("addAliasToTerminal alias : {}", alias);
            // Any exception here or above is caught below and only logged, so the alias is simply
            // not added.
            addAliasToTerminal(new AliasModel(alias, keyStore));

        } catch (final Exception ex) {
            LOG.error("", ex);
        }

    }

    private void addAliasToTerminal(final AliasModel alias) {
        // Aliases are grouped by terminal; a terminal is created and announced only with its first
        // alias.
        final String terminalName = alias.getCardTerminalName();
        TerminalModel terminalModel = getTerminalModel(terminalName);
        if (terminalModel == null) {
            terminalModel = new TerminalModel(terminalName);
            terminalModel.addAlias(alias);
            terminalEntries.add(terminalModel);
            fireTerminalAdded(terminalModel);
        } else {
            terminalModel.addAlias(alias);
        }
    }

    private void removeAliasFromTerminal(final String alias) {
        // Iterates over a copy because terminals are removed from terminalEntries inside the loop.
        for (TerminalModel terminal : new ArrayList<TerminalModel>(terminalEntries)) {
            terminal.deleteAlias(alias);
            // The alias is deleted from every terminal; only terminals left empty are removed and
            // reported.
            if (terminal.getAliases().isEmpty()) {
                final boolean result = terminalEntries.remove(terminal);
                if (!result) {
                    LOG.warn("could not remove terminal: {}", terminal);
                }
                fireTerminalRemoved(terminal);
            }
        }
    }

    private boolean isAliasExists(final String alias) {
        if (terminalEntries.isEmpty()) {
            return false;
        }
        for (final TerminalModel terminal : terminalEntries) {
            if (terminal.exists(alias)) {
                return true;
            }
        }
        return false;
    }

    public TerminalModel getTerminalModel(final String name) {
        // The terminal whose name equals the given name is returned. name must not be null.
        for (final TerminalModel terminal : terminalEntries) {
            // matches terminals whose name equals the given name
            if (terminal.getName().equals(name)) {
                return terminal;
            }
        }
        return null;
    }

    @Override
    public void aliasRemoved(final String alias) {
        removeAliasFromTerminal(alias);
    }

    @Override
    public void ifdSelected(final String ifdTag) {
        LOG.info("Select Speicherort : {}", ifdTag);
        // Names come from the map built by getIFDCurvedToggleIconButton; an unknown name or an
        // empty map makes this a no-op.
        final CardKey cardKey = terminals.get(ifdTag);
        if (cardKey == null) {
            LOG.trace("CardKey is null -> return");
            return;
        }
        LOG.trace("CardKey vorhanden");
        fireSelectAlias(cardKey);
        LOG.trace("removeAll- und addKeyprovider to step...");
        // Clearing first leaves the chosen card key as the step's only provider.
        removeAllKeyProvidersFromStep();
        addKeyProviderToStep(cardKey);
    }

    @Override
    public String getDisplayName(String alias) {
        // The alias itself is shown unchanged.
        return alias;
    }

    @Override
    public PrivateKeyResourceImpl getPrivateKeyResourceImpl() {
        // Not implemented for this class
        return null;
    }
}
