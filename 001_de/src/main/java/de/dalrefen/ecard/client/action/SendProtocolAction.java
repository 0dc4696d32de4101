/*
 * Sends a copy of the current debug log by mail when the action fires. actionPerformed picks the
 * log file, createSnapShot copies it to the temp directory under a configured attachment name, and
 * sendProtocolMail reads recipient, subject and body from message bundles. It then adds version,
 * licence and provider details and hands the copy to the mail utility. Exceptions and link errors
 * along this path end in a logged error and a failure message to the user.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.debug_mode.DebugMode;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.LicenceKeyEngine;
import de.dalrefen.gov2.jca_provider.OCFProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.Provider;
import java.security.Security;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.mail.MessagingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Eine Klasse um die Protokolldatei zu versenden
 *
 *
 */
public class SendProtocolAction extends AbstractSignerAction {

    /** Used serialized Version UID **/
    private static final long serialVersionUID = 382398379467324932L;
    private static final Logger LOG = LogManager.getLogger(SendProtocolAction.class);
    private static final String ACTION_NAME_KEY = "action.sendprotocol";

    /**
     * Standard Konstruktor der die parent Komponente der Aktion uebernimmt
     *
     * @param parent
     *            parent Komponente
     * @param isForMenu
     *            true, wenn die Aktion für die Menuleiste gedacht ist, false sonst
     */
    public SendProtocolAction(Component parent, boolean isForMenu) {
        // The name key gets a ".menu" suffix for the menu variant ("action.sendprotocol.menu");
        // otherwise it stays "action.sendprotocol".
        super(ACTION_NAME_KEY + (isForMenu ? ".menu" : ""), parent);
        setKeyAndIcon(true);
    }

    /**
     * Versendet eine Kopie der Protokolldatei per Mail
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        File protocolFile = DebugMode.getInstance().getLogFile();
        // Prüfe, ob die letzte Logdatei gültig ist
        if (protocolFile == null || !protocolFile.exists()) {
            // evtl. ist ja die neue KernProvider Logdatei vorhanden.
            File eidLogFile = new File(System.getProperty("java.io.tmpdir") + File.separator + "AutentClient_debug.log");
            // The fallback log in the temp directory is used only when it exists and is non-empty,
            // so an empty file counts as no log.
            if (eidLogFile.exists() && eidLogFile.length() > 0) {
                protocolFile = eidLogFile;
            } else {
                protocolFile = null;
            }
        }

        // With no usable log the action does nothing and shows no message.
        if (protocolFile != null) {
            try {
                // temporaere Datei fuer Snapshot
                File snapShot = createSnapShot(protocolFile);
                // bei Programmende loeschen
                snapShot.deleteOnExit();
                // Mail-Versand vorbereiten
                sendProtocolMail(snapShot);
            } catch (UnsatisfiedLinkError | Exception e) {
                // UnsatisfiedLinkError is caught alongside exceptions, so native-library failures
                // also end here instead of escaping the event handler.
                LOG.error(e, e);
                Document.getInstance().displayRedundantMessages(parent, "action.sendprotocol.failure", 1);
            }
        }
    }

    /**
     * The attachment name comes from Messages and is overridden by the provider bundle when that
     * bundle has the key. Copy failures are logged and passed on as an unchecked exception.
     */
    private File createSnapShot(File protocolFile) {
        String attachment;
        attachment = Messages.getString("action.sendprotocol.mail.attachment");
        try {
            ResourceBundle providerBundle = ResourceBundle.getBundle("resources/provider");
            // When present, the provider bundle value replaces the Messages default. A missing
            // bundle or key throws MissingResourceException, which leaves the default in place.
            attachment = providerBundle.getString("action.sendprotocol.mail.attachment");
        } catch (MissingResourceException e) {
            LOG.debug("");
        }

        // The snapshot always gets the same name in the temp directory, so each run overwrites the
        // previous snapshot.
        File snapShot = new File(System.getProperty("java.io.tmpdir"), attachment);
        // Try-with-resources closes both channels. The whole source size is requested in one
        // transferFrom call, starting at offset 0 of the target.
        try(FileChannel srcChannel = new FileInputStream(protocolFile).getChannel();
                FileChannel dstChannel = new FileOutputStream(snapShot).getChannel()) {
    		//copy File
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } catch (Exception e) {
            LOG.error("", e);
            // Wrapping the failure as an unchecked exception lets it reach the catch in
            // actionPerformed, which shows the failure message.
            throw new IllegalStateException(e);
        }
        return snapShot;
    }

    private void sendProtocolMail(File protocolFile) throws MessagingException, IOException {
        String recipient = Messages.getString("action.sendprotocol.mail.recipient");
        String subject = Messages.getString("action.sendprotocol.mail.subject");
        String body = Messages.getString("action.sendprotocol.mail.body");
        // Unlike in createSnapShot, a missing provider bundle here throws out of this method and
        // ends in the failure message. Each key below is then overridden separately, so a partial
        // bundle mixes its values with the defaults.
        ResourceBundle providerBundle = ResourceBundle.getBundle("resources/provider");
        try {
            recipient = providerBundle.getString("action.sendprotocol.mail.recipient");
        } catch (MissingResourceException e) {
            LOG.debug("");
        }
        try {
            subject = providerBundle.getString("action.sendprotocol.mail.subject");
        } catch (MissingResourceException e) {
            LOG.debug("");
        }
        try {
            body = providerBundle.getString("action.sendprotocol.mail.body");
        } catch (MissingResourceException e) {
            LOG.debug("");
        }
        String signerVersion = "10.7.0";
        String signerName = Messages.getResource("signer.name");
        String versionMessage;
        // Without a configured signer name a generic label is used, e.g. "Sample Signer Version:
        // 10.7.0".
        if (signerName == null) {
            versionMessage = "Sample Signer Version: " + signerVersion;
        } else {
            versionMessage = signerName + " Version: " + signerVersion;
        }

        Preferences signerNode = Preferences.userRoot().node("de/drariren/boreum");
        if (signerNode != null) {
            try {
                // The stored licence defaults to an empty string. If building or reading the
                // licence engine throws, the Licence-ID line is left out and sending goes on.
                LicenceKeyEngine licenceKeyEngine = new LicenceKeyEngine(signerNode.get("licence", ""));
                versionMessage += "\nLicence-ID: " + licenceKeyEngine.getKundennummer() + "-" + licenceKeyEngine.getEdition();
            } catch (Exception ex) {
                LOG.debug(ex.getMessage());
            }
        }

        OCFProvider ocfProvider;
        try {
            Provider p = Security.getProvider("ocf");
            // Security.getProvider returns null when no provider named "ocf" is registered, and
            // null fails this instanceof check too. A new instance is then created just to read
            // its name and version.
            if (p instanceof OCFProvider) {
                ocfProvider = (OCFProvider) p;
            } else {
                LOG.info("OCFProvider wurde nicht gefunden. Daher wird fuer die Anzeige eine neue Instanz erzeugt.");
                ocfProvider = new OCFProvider();
            }
        } catch (Exception ex) {
            LOG.info("Fehler beim Laden des OCFProviders. Daher wird fuer die Anzeige eine neue Instanz erzeugt.");
            ocfProvider = new OCFProvider();
        }
        versionMessage += "\n" + ocfProvider.getComponentName() + ": " + ocfProvider.getComponentVersion();

        // MessageFormat puts the version text in place of {0} in the body. Single quotes in the
        // body text act as MessageFormat quoting.
        body = MessageFormat.format(body, versionMessage);
        // The snapshot is attached rather than the live log; the caller has already marked it for
        // deletion at JVM exit.
        Utils.sendMail(recipient, subject, body, protocolFile);
    }

}
