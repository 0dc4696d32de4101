/*
 * Starts the signer as a background service with a system tray icon, or stops or defers to an
 * instance that is already running. The constructor loads the message bundle and reads -stop,
 * -rest and -helpPath; with the integrated licence it probes the service URL and connects to a
 * running instance. A stop request only sends killInstance and returns, and a found instance also
 * ends construction. Otherwise it wires a SignerInstanceServer, the Signer, the message and error
 * handlers and the tray icon, and registers for locale changes so that propertyChange rebuilds the
 * tray. Menu clicks arrive in actionPerformed and are dispatched by their ActionCommand name.
 */
package de.dalrefen.ecard.client.webservice.client;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.Signer;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstanceService;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.error.service.ServicesErrorHandler;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.webservice.SignerInstanceServer;
import de.dalrefen.ecard.client.webservice.client.service.ports.Application;
import de.dalrefen.ecard.client.webservice.client.service.ports.PortUtils;

import java.awt.AWTException;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.xml.ws.WebServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Proxy class for the SignerInstanceService web service part which handles all
 * the GUI stuff.
 */
public class SignerInstanceService implements PropertyChangeListener, ActionListener, SignerInstanceServiceConnector {

    private static final Logger LOG = LogManager.getLogger(SignerInstanceService.class);
    /**
     * SystemTray.getSystemTray throws UnsupportedOperationException where the platform has no
     * tray, so construction fails there before the constructor body runs.
     */
    private final SystemTray tray = SystemTray.getSystemTray();
    /**
     * Stays null until init has added the icon, which is why displayMessage checks it.
     */
    private TrayIcon ti;
    private ServicesErrorHandler serviceErrorHandler;
    private ServiceMessageHandler messageHandler;
    private Signer client;
    private PopupMenu menu;
    private final String licenceXML = "";

    /**
     * Each name doubles as the menu item's action command and, in lower case, as part of its label
     * key, so renaming a constant changes both.
     */
    enum ActionCommand {
        CONFIG,
        SIGN,
        QUIT,
        HELP,
        INFO,
        VERIFY,
        ENCRYPT,
        DECRYPT,
        IMPORT_CONFIG,
        EXPORT_CONFIG
    }

    public SignerInstanceService(String... args) {
        String bundleName = "de.dalrefen.ecard.client.gui.signer_messages";
        ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName);
        Messages.addResourceBundle(bundleName, resourceBundle);
        String helpPath = null;
        boolean stop = false;
        boolean rest = false;
        // "-helpPath" takes the following argument as its value and skips it, for example
        // {"-rest", "-helpPath", "x"} gives rest true and helpPath "x"; unknown arguments are
        // ignored.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-stop")) {
                stop = true;
            } else if (args[i].equals("-rest")) {
                rest = true;
            } else if (args[i].equals("-helpPath")) {
                helpPath = args[++i];
            }
        }
        boolean hideAfterStart = true;

        // Only when this licence flag is editable is a running instance looked for; otherwise
        // signerInstance stays null and a new service is always started unless -stop was given.
        LicenceTyp enableGeneralIntegratedWS = ProductFunctions.getInstance().enableGeneralIntegratedWS();
        Object signerInstance = null;
        if (enableGeneralIntegratedWS.isEditable()) {//Integrated Version
            LOG.debug("enableGeneralIntegratedWS.isEditable() == true");
            URL url = null;
            if (rest) {
                url = SignerIntergratedInstanceRest.getUrl();
            } else {
                url = PortUtils.generateSignerServiceWSDL(Application.DRARIREN_INTEGRATED_SIGNER, false);
            }
            // With -rest the REST URL is probed and a REST proxy created; otherwise the SOAP WSDL
            // is probed and a SOAP port obtained, which may be null if creating it fails.
            boolean started = checkSignerInstanceConnection(url);
            if (started) {
                LOG.info("\nIntegrated ist schon gestartet und wird connected");
                if (rest) {
                    signerInstance = new SignerIntergratedInstanceRest();
                } else {
                    signerInstance = getSignerIntegratedInstance();
                }
            }
        } else {
            LOG.debug("enableGeneralIntegratedWS.isEditable() == false");
        }
        if (stop) {
            try {
                // killInstance is only sent when the instance is a SignerIntegratedInstance, so a
                // stop request never starts anything, whether or not an instance was found.
                if (signerInstance != null && signerInstance instanceof SignerIntegratedInstance) {
                    LOG.info("send killInstance to SignerIntegratedInstance");
                    ((SignerIntegratedInstance) signerInstance).killInstance();
                }
            } catch (Exception ex) {
                // failures while stopping the instance are ignored
            }
            return;
        }
        if (signerInstance != null) {//Integrated is already running
            return;
        }
        // The client must be assigned before init runs, because isIntegratedEdition returns false
        // while client is null and would then build the non-integrated menu.
        SignerInstanceServer signerInstanceServer = new SignerInstanceServer(rest);
        client = new Signer(hideAfterStart, helpPath);
        signerInstanceServer.setSignerInstance(client);

        messageHandler = new ServiceMessageHandler();
        serviceErrorHandler = new ServicesErrorHandler(this, messageHandler, null);
        Document.getInstance().setErrorHandler(null);
        Document.getInstance().setErrorHandler(serviceErrorHandler);
        // The error handler is given the signer frame as parent only after the Signer exists,
        // since the frame comes from it.
        serviceErrorHandler.setParent(client.getSignerFrame());
        try {
            // A missing desktop tray makes tray.add throw AWTException; it is only logged, so the
            // service keeps running without an icon and ti stays null.
            init();
        } catch (AWTException e) {
            LOG.error(e, e);
        }
        LocaleChanger.getInstance().addObserver(this);
        // hideAfterStart is set to true above, so this condition is false and the client is
        // started hidden with start(false).
        if (!enableGeneralIntegratedWS.isEditable() && !hideAfterStart) {
            client.start(true);
        } else {
            client.start(false);
        }

    }

    protected URL getServerUrl(boolean rest) {
        if (rest) {
            try {
                String localHost = InetAddress.getLocalHost().getHostAddress();
                int port = 8088;
                String servicePortString = System.getProperty("SERVICEPORT", System.getenv("SERVICEPORT"));
                if (servicePortString != null) {
                    port = Integer.parseInt(servicePortString);
                }
                return new URL("http://" + localHost + ":" + port + "/signer?wsdl");
            } catch (Exception ex) {
                LOG.error(ex, ex);
                return null;
            }
        } else {
            return PortUtils.generateSignerServiceWSDL(Application.DRARIREN_INTEGRATED_SIGNER, false);
        }
    }

    /**
     * Null means no URL, so false. The connect timeout is one second, and reading the stream makes
     * the request; HttpURLConnection throws on error statuses, and any exception yields false, so
     * only a 200 answer counts as a running instance. disconnect runs in the finally block on
     * every path.
     */
    private boolean checkSignerInstanceConnection(URL sreviceWSDL) {
        LOG.info("URL: {}", sreviceWSDL);
        if (sreviceWSDL == null) {
            return false;
        }
        try {
            final HttpURLConnection openConnection = (HttpURLConnection) sreviceWSDL.openConnection();
            try {
                openConnection.setConnectTimeout(1000);
                openConnection.getInputStream().close();
                return openConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                openConnection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the menu first because the TrayIcon takes it at construction; refresh calls this
     * again after clearing the old icon and menu.
     */
    private void init() throws AWTException {
        createMenu();
        ImageIcon i = getTrayIcon();
        ti = new TrayIcon(i.getImage(), Messages.getString("service.trayicon.label"), menu);
        ti.setImageAutoSize(true);
        ti.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // A double-click toggles the GUI, but in the integrated edition the requested
                // state is always false, so it can hide a visible frame but never show it.
                if (event.getClickCount() == 2) {
                    boolean visible = !isGUIVisible();
                    setGUIVisible(visible && !isIntegratedEdition());
                }
            }
        });
        tray.add(ti);
        ti.setImage(getTrayIcon().getImage());
    }

    /**
     * The integrated edition gets Import config and Info; other editions get Config, a process
     * submenu with sign, verify, encrypt and decrypt, then Help and Info. Both end with a
     * separator and Quit.
     */
    private void createMenu() {
        menu = new PopupMenu("Signer");
        boolean isIntegrated = isIntegratedEdition();
        if (isIntegrated) {
            menu.add(createMenuItem(ActionCommand.IMPORT_CONFIG));
            menu.addSeparator();
            menu.add(createMenuItem(ActionCommand.INFO));
        } else {

            menu.add(createMenuItem(ActionCommand.CONFIG));
            Menu submenu = new Menu(Messages.getString("service.trayicon.process.label"));

            submenu.add(createMenuItem(ActionCommand.SIGN));
            submenu.add(createMenuItem(ActionCommand.VERIFY));
            submenu.add(createMenuItem(ActionCommand.ENCRYPT));
            submenu.add(createMenuItem(ActionCommand.DECRYPT));
            menu.add(submenu);

            menu.addSeparator();
            menu.add(createMenuItem(ActionCommand.HELP));
            menu.add(createMenuItem(ActionCommand.INFO));
        }
        menu.addSeparator();
        menu.add(createMenuItem(ActionCommand.QUIT));
    }

    /**
     * Needs the client, the Document and its product functions to exist, the integrated licence
     * flag to be editable and the licence name to equal "Integrated"; any missing piece gives
     * false.
     */
    private boolean isIntegratedEdition() {
        boolean isIntegrated = false;
        if (client != null && Document.getInstance() != null && Document.getInstance().getProductFunctions() != null) {
            LicenceTyp integratedLT = Document.getInstance().getProductFunctions().enableGeneralIntegratedWS();
            if (integratedLT.isEditable() && Config.getLicenceName() != null && Config.getLicenceName().equals("Integrated")) {
                isIntegrated = true;
            }
        }
        return isIntegrated;
    }

    private MenuItem createMenuItem(ActionCommand actionCommand) {
        // IMPORT_CONFIG, for example, looks up "service.trayicon.import_config.label" and gets
        // action command "IMPORT_CONFIG", which actionPerformed turns back into the constant with
        // valueOf.
        MenuItem menuItem = new MenuItem(Messages.getString("service.trayicon." + actionCommand.toString().toLowerCase() + ".label"));
        menuItem.setActionCommand(actionCommand.toString());
        menuItem.addActionListener(this);
        menuItem.setEnabled(true);
        return menuItem;
    }

    /**
     * Keeps the text after the last dot, so "a.b.C" gives "C"; with no dot lastIndexOf is -1 and
     * the whole name is returned, and a nested class keeps its "$" part.
     */
    protected String getClassName(Object o) {
        String classString = o.getClass().getName();
        int dotIndex = classString.lastIndexOf(".");
        return classString.substring(dotIndex + 1);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only menu items are handled; each sign, verify, encrypt and decrypt call passes an empty
        // file list and the default choice for every option.
        Object source = e.getSource();
        if (source instanceof MenuItem) {
            String s = ((MenuItem) source).getActionCommand();
            switch (ActionCommand.valueOf(s)) {
                case QUIT:
                    tray.remove(ti); // make sure the icon doesn't remain in the systray after closing
                    System.exit(0);
                    break;
                case CONFIG:
                    Document.getInstance().getActionFactory().getConfigureAction().actionPerformed(null);
                    break;
                case SIGN:
                    client.sign("USE_DEFAULT", new String[0], de.dalrefen.ecard.client.model.TargetFolderType.useDefault, "", de.dalrefen.ecard.client.model.SignatureType.useDefault, PDFSignatureType.useDefault, "", de.dalrefen.ecard.client.model.BooleanTriState.useDefault, de.dalrefen.ecard.client.model.ProcessPolicy.useDefault, "", "");
                    break;
                case VERIFY:
                    client.verify(new String[0], de.dalrefen.ecard.client.model.TargetFolderType.useDefault, "", de.dalrefen.ecard.client.model.ProcessPolicy.useDefault, "", "");
                    break;
                case ENCRYPT:
                    client.encrypt("USE_DEFAULT", new String[0], de.dalrefen.ecard.client.model.TargetFolderType.useDefault, "", de.dalrefen.ecard.client.model.BooleanTriState.useDefault, de.dalrefen.ecard.client.model.ProcessPolicy.useDefault, "", "");
                    break;
                case DECRYPT:
                    client.decrypt("USE_DEFAULT", new String[0], de.dalrefen.ecard.client.model.TargetFolderType.useDefault, "", de.dalrefen.ecard.client.model.BooleanTriState.useDefault, de.dalrefen.ecard.client.model.ProcessPolicy.useDefault, "", "");
                    break;
                case IMPORT_CONFIG:
                    // Importing is refused with a dialog while the client is starting or busy, and
                    // allowed only in the cancelled, finished and online states; any other state
                    // does nothing.
                    switch (client.getStatus().getState()) {
                        case initializing:
                        case processing:
                        case none:
                        case starting:
                        case working:
                            Document.getInstance().showMessageDialogText(client.getSignerFrame(), "Der Einstellungen koennen zur Prozesslaufzeit nicht importiert werden!");
                            break;
                        case cancelled:
                        case finished:
                        case online:
                            Document.getInstance().getActionFactory().getImportConfigFileAction().actionPerformed(null);
                            break;
                        default:
                            break;
                    }
                    break;
                case HELP:
                    Document.getInstance().getActionFactory().getHelpAction().actionPerformed(null);
                    break;
                case INFO:
                    Document.getInstance().getActionFactory().getInfoAction().actionPerformed(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes the old icon and clears the menu before init, so a rebuild leaves exactly one icon
     * whose labels come from the current message bundle.
     */
    private void refresh() throws AWTException {
        tray.remove(ti);
        menu.removeAll();
        init();
    }

    private ImageIcon getTrayIcon() {
        return new ImageIcon(SignerInstanceService.class.getResource("/resources/boreum_24.png"));
    }

    /**
     * Displays a message at the tray icon, if the tray icon exists.
     *
     * @param title the title (first line) of the message
     * @param message the message to display
     * @param messageType the type of message
     */
    @Override
    public void displayMessage(String title, String message, TrayIcon.MessageType messageType) {
        // Messages sent before init succeeded, or when the tray could not be used, are silently
        // dropped.
        if (ti != null) {
            ti.displayMessage(title, message, messageType);
        }
    }

    /**
     * Return the visibility state of the GUI.
     *
     * @return true, if GUI is visible currently, false otherwise.
     */
    @Override
    public boolean isGUIVisible() {
        // False while client is null, which is the case when the constructor returned early for a
        // stop request or a running instance.
        return client != null && client.getSignerFrame().isVisible();
    }

    /**
     * Change the visibility state of the GUI. If visible is true and the GUI is
     * already visible nothing happens.
     *
     * @param visible the new visibility state for the GUI.
     */
    @Override
    public void setGUIVisible(boolean visible) {
        if (visible != isGUIVisible()) {
            if (visible) {
                // Showing goes through client.start(true) rather than setting the frame visible,
                // while hiding only makes the frame invisible.
                client.start(true);
            } else {
                client.getSignerFrame().setVisible(false);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The event's property and values are not inspected, so any notification from the locale
        // observer rebuilds the whole tray icon and menu.
        try {
            refresh();
        } catch (AWTException e) {
            LOG.error(e, e);
        }
    }

    /**
     * Tries to obtain the SOAP port of a running integrated instance. WebServiceException must be
     * caught before the wider RuntimeException; it is logged and null returned. Any other runtime
     * exception is rethrown only when its cause is a SignerException, otherwise it also yields
     * null.
     */
    public static SignerIntegratedInstance getSignerIntegratedInstance() {
        SignerIntegratedInstance signerInstance = null;
        try {
            SignerIntegratedInstanceService service = new SignerIntegratedInstanceService();
            signerInstance = service.getSignerIntegratedInstancePort();
        } catch (WebServiceException ex) {
            LOG.debug(ex, ex);
        } catch (RuntimeException ex) {
            LOG.debug(ex, ex);
            if (ex.getCause() instanceof SignerException) {
                throw ex;
            }
        }
        return signerInstance;
    }

}
