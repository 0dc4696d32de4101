/*
 * Gives the process one shared handle on the "OCF" KeyStore from OCFProvider, and forwards its
 * alias events to any number of registered listeners. The constructor registers the provider if
 * absent, installs its own listener on the load parameters and loads the store. A listener the
 * caller had set on those parameters is kept by adding it to the list. getInstance builds the
 * handler on the first call and afterwards only adds listeners; getOCFKeyStore retries loading
 * when an earlier attempt left the store null.
 */
package de.dalrefen.ecard.client.model.keyprovider.mcard;

import de.dalrefen.gov2.jca_provider.OCFKeyStoreListener;
import de.dalrefen.gov2.jca_provider.OCFKeyStoreParameterInputStream;
import de.dalrefen.gov2.jca_provider.OCFProvider;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler class for the OCF key store provider. All OCFKeyStoreListeners
 * registered at this class receive the aliasAdded and aliasRemoved events
 * of the OCF key store.
 *
 */
public class OCFHandler {
    private static final Logger LOG = LogManager
            .getLogger(OCFHandler.class);

    /**
     * Created by the first getInstance call and never replaced.
     */
    private static OCFHandler handler = null;
    private OCFKeyStoreParameterInputStream parameters;
    private KeyStore keyStore = null;
    private EventListenerList listenerList = new EventListenerList();

    private OCFHandler(final OCFKeyStoreParameterInputStream parameters) {
        if (Security.getProvider("OCF") == null) Security.addProvider(new OCFProvider());
        // The key store reports alias changes only to this internal listener, which re-broadcasts
        // them to everything in listenerList.
        final OCFKeyStoreListener l = new OCFKeyStoreListener() {
            @Override
            public void aliasAdded(String alias) {
                fireAliasAdded(alias);
            }

            @Override
            public void aliasRemoved(String alias) {
                fireAliasRemoved(alias);
            }
        };
        this.parameters = parameters;
        // Without caller parameters, a fresh parameter object is used with no OCF properties, no
        // owner window and no progress listener.
        if (this.parameters == null) {
            this.parameters = new OCFKeyStoreParameterInputStream();
            this.parameters.setOCFKeyStoreListener(l);
            this.parameters.setOCFProperties(null);
            this.parameters.setOwnerWindow(null);
            this.parameters.setProgressSessionListener(null);
        } else {
            // The caller's listener is replaced on the parameters by the internal one, so it is
            // added to listenerList to keep receiving alias events.
            OCFKeyStoreListener originListener = this.parameters.getOCFKeyStoreListener();
            this.parameters.setOCFKeyStoreListener(l);
            addListener(originListener);
        }
        initOCFKeyStore();
    }

    /**
     * Singleton pattern
     * @return the handler
     */
    public synchronized static OCFHandler getInstance(OCFKeyStoreParameterInputStream parameters) {
        // Parameters passed after the first call serve only to contribute their listener; the
        // handler keeps the parameters it was built with.
        if (handler == null) {
            handler = new OCFHandler(parameters);
        }else if(parameters != null && parameters.getOCFKeyStoreListener() != null){
            handler.addListener(parameters.getOCFKeyStoreListener());
        }
        return handler;
    }

    /**
     * Initialises the OCFKeyStore
     */
    private synchronized void initOCFKeyStore() {
        try {
            // If creation or loading fails, keyStore is left null and getOCFKeyStore retries.
            keyStore = KeyStore.getInstance("OCF", "OCF");
        } catch (KeyStoreException | NoSuchProviderException ex) {
            LOG.error("", ex);
        }
        if (keyStore == null) return;
        try {
            // Loaded with a null password; any failure resets keyStore to null so getOCFKeyStore
            // will try again.
            keyStore.load(parameters, null);
        } catch (Exception ex) {
            LOG.error("Error:  ", ex);
            keyStore = null;
        }
    }

    public synchronized KeyStore getOCFKeyStore() {
        if (keyStore == null) {
            initOCFKeyStore();
        }
        return keyStore;
    }

    /**
     * EventListenerList permits duplicates, so adding the same listener twice makes it receive
     * each event twice.
     */
    public void addListener(OCFKeyStoreListener l) {
        listenerList.add(OCFKeyStoreListener.class, l);
    }

    public void removeListener(OCFKeyStoreListener l) {
        listenerList.remove(OCFKeyStoreListener.class, l);
    }

    private void fireAliasAdded(String alias) {
        // getListeners returns an array snapshot, so listeners added or removed during dispatch do
        // not affect the running loop.
        for (OCFKeyStoreListener listener : listenerList.getListeners(OCFKeyStoreListener.class)) {
            listener.aliasAdded(alias);
        }
    }

    private void fireAliasRemoved(String alias) {
        for (OCFKeyStoreListener listener : listenerList.getListeners(OCFKeyStoreListener.class)) {
            listener.aliasRemoved(alias);
        }
    }

}
