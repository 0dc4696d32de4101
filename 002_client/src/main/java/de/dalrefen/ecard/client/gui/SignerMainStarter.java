package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.webservice.client.SignerInstanceClient;
import de.dalrefen.ecard.client.webservice.client.SignerInstanceService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main class of the signer application. Starts either the client or the service.
 */
public class SignerMainStarter {

    /**
     * The logger.
     */
    private static final Logger LOG = LogManager.getLogger(SignerMainStarter.class);

    /**
     * The Constant MAIN_CLASS_NORMAL.
     */
    private static final String MAIN_CLASS_NORMAL = "-normal";

    /**
     * The Constant MAIN_CLASS_SERVICE.
     */
    private static final String MAIN_CLASS_SERVICE = "-service";

    /**
     * Creates the starter and loads the provider properties.
     */
    public SignerMainStarter() {
        // Done in the constructor so the provider properties are system properties before main
        // writes the install date and starts a mode.
        loadProviderProperties();
    }

    /**
     * Loads provider properties.
     */
    private void loadProviderProperties() {
        Properties providerProps = convertResourceBundleToProperties(ResourceBundle.getBundle("resources/provider"));
        // Prints every provider property to standard output.
        providerProps.list(System.out);
        // Existing system properties with the same keys are overwritten.
        System.getProperties().putAll(providerProps);
    }

    /**
     * Converts ResourceBundle to Properties.
     *
     * @param resource ResourceBundle (resource properties)
     * @return The Properties
     */
    private Properties convertResourceBundleToProperties(ResourceBundle resource) {
        Properties properties = new Properties();

        // getKeys also returns keys inherited from parent bundles.
        Enumeration<String> keys = resource.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            properties.put(key, resource.getString(key));
        }
        return properties;
    }

    /**
     * The enum Main class enum.
     */
    public enum MainClassEnum {
        /**
         * Normal client mode.
         */
        NORMAL,
        /**
         * Service mode.
         */
        SERVICE
    }

    /**
     * The Main method.
     *
     * @param args the args, "-normal" or "-service" selects the mode
     */
    public static void main(final String[] args) {
        SignerMainStarter starter = new SignerMainStarter();
        createVersionInstallDate();
        int exitCode = starter.run(args);
        if (exitCode != 0) {
            System.exit(exitCode);
        }
    }

    /**
     * The method run with main parameters.
     *
     * @param args the args
     * @return the int
     */
    private int run(String[] args) {
        int exitCode = 0;

        // Anything but SERVICE, including no switch at all, starts the client. The service branch
        // always yields exit code 0.
        switch (getMainClass(args)) {
            case SERVICE:
                new SignerInstanceService(args);
                break;
            default:
                exitCode = SignerInstanceClient.run(processParameters(args));
                break;
        }

        return exitCode;
    }

    /**
     * Gets main class.
     *
     * @param args the args
     * @return the main class
     */
    private MainClassEnum getMainClass(String[] args) {
        MainClassEnum mainClass = MainClassEnum.NORMAL;
        // The first mode switch found wins, so "-service -normal" selects SERVICE.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(MAIN_CLASS_NORMAL)) {
                mainClass = MainClassEnum.NORMAL;
                break;
            }
            if (args[i].equals(MAIN_CLASS_SERVICE)) {
                mainClass = MainClassEnum.SERVICE;
                break;
            }
        }
        // Records the chosen mode as a system property so other code can read it.
        System.setProperty("SignerMainClass", mainClass.name());
        return mainClass;
    }

    /**
     * Stores the non-option arguments and action switches in the user preferences.
     *
     * @param args the args
     * @return the string [ ]
     */
    public static String[] processParameters(String[] args) {
        Preferences prefs = Preferences.userRoot().node("de");
        prefs = prefs.node("drariren");
        prefs = prefs.node("boreum");
        Preferences pref = prefs.node("dynamic_message");
        List<String> arguments = new ArrayList<String>(0);

        for (int i = 0; i < args.length; i++) {
            // Keeps plain arguments and the five action switches. Every other option starting with
            // "-" is dropped.
            if (!args[i].startsWith("-") || args[i].equals("-view") || args[i].equals("-sign") || args[i].equals("-verify") || args[i].equals("-encrypt") || args[i].equals("-decrypt")) {
                arguments.add(args[i]);
            }
        }

        // All entries from one call share this timestamp and differ only in the index suffix. For
        // example, two arguments give keys "<time>_0" and "<time>_1".
        long time = System.currentTimeMillis();
        int i = 0;
        for (Iterator<String> it = arguments.iterator(); it.hasNext();) {
            String arg = it.next();
            try {
                // Only arguments that were stored are removed from the list. The index advances
                // even when put throws.
                pref.put(time + "_" + i++, arg);
                it.remove();
            } catch (Exception e) {
                LOG.error(e);
            } finally {
                try {
                    // Flushes after every argument, whether or not its put succeeded.
                    prefs.flush();
                } catch (BackingStoreException e) {
                    LOG.error(e);
                }
            }
        }
        // Returns the input array unchanged, including the arguments that were stored.
        return args;
    }

    /**
     * Write install date to save file if not present.
     */
    private static void createVersionInstallDate() {
        Preferences licenceNode = Preferences.userRoot().node("de/dalrefen/drariren_signer");

        // Written only when absent, so the first recorded value is never overwritten. The value is
        // the dd.MM.yyyy date, Base64-encoded from the platform default charset bytes.
        if (licenceNode.get("period", null) == null) {
            licenceNode.put("period", Base64.getEncoder().encodeToString(new SimpleDateFormat("dd.MM.yyyy").format(new Date()).getBytes()));
            try {
                licenceNode.flush();
            } catch (BackingStoreException e) {
                LOG.error("", e);
            }
        }
    }

}
