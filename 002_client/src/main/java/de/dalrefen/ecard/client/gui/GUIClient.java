/*
 * Registers the signer message bundle and the trust store type once when the class loads. When
 * run, it attaches an error handler to the shared Document if it has none and starts the client
 * with a visibility flag taken from the licence type of the integrated web service function. It
 * then opens a licence key dialog on the Swing event thread when the configured period is exactly
 * -1.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.GUIClientStarter;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.LicenceKeyDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.error.SignerErrorHandler;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class GUIClient and client for GUI mode (windowed modus).
 */
public class GUIClient extends GUIClientStarter {

    /**
     * The constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default logger.
     */
    private static final Logger LOG = LogManager.getLogger(GUIClient.class);

    static {
        // Static initialisers run once per class load, so these settings are in place before any
        // instance is created; if the bundle is missing, getBundle throws MissingResourceException
        // and the class fails to initialise.
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        String bundleName = "de.dalrefen.ecard.client.gui.signer_messages";
        ResourceBundle signerResourceBundle = ResourceBundle.getBundle(bundleName);
        Messages.addResourceBundle(bundleName, signerResourceBundle);
    }

    /**
     * The Run method, at Start Thread.
     */
    public void run() {
        Document documentInstance = Document.getInstance();
        // Without a Document nothing can be attached or shown, so the method only logs and
        // returns.
        if (documentInstance == null) {
            LOG.warn("document instance is null");
            return;
        }
        // An existing handler is kept, and only a missing one is replaced with one bound to this
        // client.
        if (documentInstance.getErrorHandler() == null) {
            // add error handler to document if required
            documentInstance.setErrorHandler(new SignerErrorHandler(this));
        }
        //check if invisible Modus is needed
        LicenceTyp enableGeneralIntegratedWS = documentInstance.getProductFunctions().enableGeneralIntegratedWS();
        // The flag is negated, so a non-editable licence type passes true to startInvisibleClient
        // and an editable one passes false.
        startInvisibleClient(!enableGeneralIntegratedWS.isEditable());

        Boolean usePeriod = Config.getInstance().isUsePeriod();
        Long period = Config.getInstance().getPeriod();
        // Boolean.TRUE.equals and the null check keep unset config values from unboxing to a
        // NullPointerException, and only usePeriod true together with period -1 shows the dialog.
        if (Boolean.TRUE.equals(usePeriod) && period != null && period == -1L) {
            // The dialog is built on the Swing event dispatch thread, as Swing requires, with the
            // Document frame as owner.
            SwingUtilities.invokeLater(() -> {
                LicenceKeyDialog licenceKeyDialog = new LicenceKeyDialog(Document.getInstance().getFrame());
                licenceKeyDialog.setVisible(true);
            });
        }
    }
}
