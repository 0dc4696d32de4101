/*
 * Starts the signer from command-line arguments and turns the outcome into a process return code.
 * The public static run parses the arguments into ConsoleParams, the private static run builds an
 * instance and calls its run, and a failure to parse becomes the return code of the exception's
 * error code. The instance run either stops at once or opens the Signer GUI. A separate method
 * removes a stored preferences node.
 */
package de.dalrefen.ecard.client.webservice.client;

import de.dalrefen.ecard.client.gui.Signer;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignerInstanceClient {

    private static final Logger LOG = LogManager.getLogger(SignerInstanceClient.class);

    private final ConsoleParams consoleParams;

    public SignerInstanceClient(ConsoleParams inpConsoleParams) {
        this.consoleParams = inpConsoleParams;
    }

    /**
     * The instance run reports -1 when the GUI was started; that sentinel is translated here into
     * the return code of ErrorCode.OK, while any other value, such as 0 from a stop request, is
     * passed on unchanged.
     */
    private static int run(ConsoleParams consoleParams) {
        SignerInstanceClient instance = null;
        int aResultCode = -1;
        instance = new SignerInstanceClient(consoleParams);
        aResultCode = instance.run();
        if (aResultCode == -1) {
            aResultCode = ErrorCode.OK.getReturnCode();
        }
        return aResultCode;
    }

    /**
     * A SignerException thrown while parsing or running is logged and its error code's return code
     * becomes the result; other exceptions are not caught here.
     */
    public static int run(String[] args) {
        ConsoleParams consoleParams = null;
        int aResultCode = -1;
        try {
            LOG.info("try to create ConsoleParamer {}", Arrays.asList(args));
            consoleParams = new ConsoleParams(args);
            aResultCode = run(consoleParams);
        } catch (SignerException ex) {
            LOG.error(ex, ex);
            aResultCode = ex.getErrorCode().getReturnCode();
        }
        return aResultCode;
    }

    /**
     * With the stop flag set nothing is started and 0 comes back; otherwise the Signer is created
     * and started visible, the start-up time in milliseconds is logged, and -1 signals the caller
     * to report success.
     */
    private int run() {
        long startTime = System.currentTimeMillis();
        if (consoleParams.isStop()) {
            LOG.debug("Da keine Instanz zum Beenden vorhanden ist, kann der Signer geschlossen werden.");
            return 0;
        }
        Signer client = new Signer(false, consoleParams.getHelpPath());
        client.start(true);
        LOG.debug("{} ms seit Boreum start", System.currentTimeMillis() - startTime);
        return -1;
    }

    /**
     * Builds the user preferences path de/drariren/boreum_ie when the integrated licence flag is
     * editable, otherwise de/drariren/boreum, then dynamic_message. Preferences.node creates
     * missing nodes, so the path exists afterwards; the leaf is removed only when it holds at
     * least one key, and a BackingStoreException is only logged.
     */
    public void deleteUpdaterPreferences() {
        Preferences prefs = Preferences.userRoot().node("de");
        prefs = prefs.node("drariren");
        final LicenceTyp enableGeneralIntegratedWS = Document.getInstance().getProductFunctions().enableGeneralIntegratedWS();
        String property;
        if (enableGeneralIntegratedWS.isEditable()) { //Integrated
            property = "boreum_ie";
        } else { //Boreum
            property = "boreum";
        }
        prefs = prefs.node(property);
        Preferences pref = prefs.node("dynamic_message");
        try {
            String[] prefKeys = pref.keys();
            if (prefKeys.length > 0) {
                pref.removeNode();
            }
        } catch (BackingStoreException e) {
            LOG.error("BackingStoreException: ", e);
        }
    }

}
