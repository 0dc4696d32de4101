/*
 * Holds the client's user settings as one shared instance, reads them from an XML file in the
 * config folder and writes them back. One of the init methods must run before getInstance.
 * Construction picks the file, and load parses the proxy, protocol, dialog, process, language,
 * font and follow-up process settings, then pushes the proxy to the signer validation processor
 * and the protocol settings to the debug mode. store writes the same fields back, leaving out the
 * user-level ones when filterConfiguration is set, and can notify registered listeners. The config
 * file path, period settings and licence name are static and shared.
 */
package de.dalrefen.ecard.client.model;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.debug_mode.DebugMode;
import de.dalrefen.debug_mode.exception.LogFileException;
import de.dalrefen.ecard.client.GUIClientStarter;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.FontSize;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.dalrefen.gov2.jca_provider.OCFProvider;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.server.ProxyServer;
import de.drariren.mcard.jce.sig.delegate.JCEDelegateMCardBCProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

public class Config {

    public static final String BOREUM_XML = "boreum.xml";
    private static final Logger LOG = LogManager.getLogger(Config.class);
    private static final String BOREUM_IE_XML = "boreumIE.xml";
    private static final String BOREUM_WE_XML = "boreumWE.xml";
    /**
     * Pattern used only by formatTimeDate; log file names use their own pattern without the
     * underscore.
     */
    private final DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
    /**
     * Null until an init method runs; getInstance throws until then.
     */
    private static Config instance;
    private final ArrayList<ConfigListener> listeners = new ArrayList<>();
    private ProxyServer proxyServer = new ProxyServer();
    /**
     * Dialog ids the user chose not to see again; the id "all" suppresses every dialog. They are
     * stored as one comma-joined property.
     */
    private final Set<String> suppressedRedundantDialogs = new HashSet<>();
    /**
     * Static, so every construction, including resetInstance, overwrites the path that every
     * caller of getConfigFile sees.
     */
    private static File configFile;
    /**
     * Static and shared by all instances; set only through setPeriod.
     */
    private static Long period = null;
    private static Boolean usePeriod = null;
    @SuppressWarnings("squid:S1444")
    private static String licenceName;
    /**
     * Folder for protocol logs; stays empty when the constructor finds no config file.
     */
    private String protocolFile = "";
    private DebugLevel protocolLevel = DebugLevel.none;
    /**
     * Process settings kept as a property tree and written back under the "process" node.
     */
    private XMLProperties processProperties = new XMLProperties(true);
    private Locale locale = Locale.GERMAN;
    /**
     * Kept as "<width>x<height>", e.g. "640x480".
     */
    private String configDialogSize;
    /**
     * Cast to GUIClientStarter when the splash screen must be hidden, so a non-null parent has to
     * be one.
     */
    private Component parent;
    private List<SubsequentProcess> subsequentProcessList = new ArrayList<>();
    private boolean navigationInvisible = false;

    /**
     * When true, store writes only the version, proxy and process settings.
     */
    private boolean filterConfiguration = false;

    public static String getSecurityProviderName() {
        return BouncyCastleProvider.PROVIDER_NAME;
    }

    /**
     * Setup security provider and add additional Jsse provider.
     *
     * @return The configured security provider.
     */
    public static final Provider getSecurityProvider() {
        LOG.trace("");
        // Each insert at position 1 pushes earlier providers down, so after a first call the list
        // starts with the delegate, then BouncyCastle, then OCF; the JSSE provider is appended at
        // the end.
        if (Security.getProvider("OCF") == null) {
            Security.insertProviderAt(new OCFProvider(), 1);
        }
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }
        // A new delegate and JSSE provider are built on every call; insertProviderAt and
        // addProvider do not add a provider whose name is already installed.
        JCEDelegateMCardBCProvider delegateProvider = new JCEDelegateMCardBCProvider();
        Provider jsseProvider = new BouncyCastleJsseProvider(false, delegateProvider);
        Security.insertProviderAt(delegateProvider, 1);
        Security.addProvider(jsseProvider);
        LOG.trace("");
        // Returns the BouncyCastle provider looked up by name, not the delegate.
        return Security.getProvider(getSecurityProviderName());
    }

    private Config(Component p, String filename, boolean filterConfiguration) {
        LOG.trace("config file name : {}", filename);
        if (filename == null) {
            throw new IllegalArgumentException("fileName cannot be null.");
        }
        this.parent = p;
        this.filterConfiguration = filterConfiguration;
        LOG.debug(System.getProperties());

        LOG.info("config folder: {}", (System.getProperty("BoreumConfigFolder", System.getProperty("user.home"))));
        configFile = new File(System.getProperty("BoreumConfigFolder", System.getProperty("user.home")), filename);
        LOG.info("config file: {}",configFile);

        // The folder comes from the BoreumConfigFolder system property, falling back to user.home.
        // Without a file only the subsequent processes are loaded, from empty properties, and
        // every other field keeps its default.
        if (!configFile.exists()) {
            LOG.info("config file does not exist.");
            subsequentProcessList = SubsequentProcessFactory.loadSubsequentProcess(new XMLProperties());
            return;
        }

        try (InputStream in = new FileInputStream(configFile)) {
            LOG.trace("load ... {}", configFile);
            load(in);
        } catch (IOException ex) {
            // A read error is only logged, so fields that load set before the failure keep their
            // new values.
            LOG.warn("could not load file. {}", configFile);
        }
        LOG.trace("done config : {}", filename);
    }

    /**
     * Reset constructor: it never reads the file. It sets the default protocol folder and the
     * default subsequent processes, leaves filterConfiguration false and only records the path, so
     * a later store writes these defaults to the file.
     */
    private Config(Component p, String filename) {
        LOG.trace("config file name : {}", filename);
        if (filename == null) {
            throw new IllegalArgumentException("fileName cannot be null.");
        }
        this.parent = p;
        protocolFile = getProtocolFileFrom(new XMLProperties());
        subsequentProcessList = SubsequentProcessFactory.loadDefaultSubsequentProcess();
        LOG.debug(System.getProperties());
        String boreumConfigFolder = System.getProperty("BoreumConfigFolder", System.getProperty("user.home"));
        LOG.info("config folder: {}", boreumConfigFolder);
        configFile = new File(boreumConfigFolder, filename);
        LOG.info("done reset config file: {}",configFile);
    }

    public File getConfigFile() {
        LOG.trace(configFile);
        return configFile;
    }

    /**
     * Throws until one of the init methods has run.
     */
    public static Config getInstance() {
        LOG.trace("");
        if (instance == null) {
            throw new RuntimeException("Config must be init before use.");
        }
        return instance;
    }

    /**
     * Requires a prior init, because it reads the current instance's parent and the static config
     * file name. Loaded settings and listeners live in the old object and are not carried over.
     */
    public static Config resetInstance() {
        LOG.info("reset : {} ", configFile.getName());
        instance = new Config(instance.parent, configFile.getName());
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls return at once. An editable integrated
     * WS function selects the IE file; otherwise an unsaved config selects the WE file; otherwise
     * the main file is used.
     */
    public static void init(Component p, boolean filterConfiguration) {
        LOG.trace("init Config Instance...");
        //lade nur einmal!
        if (instance != null) {
            LOG.trace("Config Instance ist schon vorhanden : {}", instance.getConfigFile().getName());
            return;
        }

        if (Document.getInstance().getProductFunctions().enableGeneralIntegratedWS().isEditable()) {
            LOG.trace(BOREUM_IE_XML);
            instance = new Config(p, BOREUM_IE_XML, filterConfiguration);
        } else if (!Document.getInstance().isSaveConfig()) {
            LOG.trace(BOREUM_WE_XML);
            instance = new Config(p, BOREUM_WE_XML, filterConfiguration);
        } else {
            LOG.trace(BOREUM_XML);
            LOG.debug("try new Config : {} ", BOREUM_XML);
            instance = new Config(p, BOREUM_XML, filterConfiguration);
        }
    }
    
    /**
     * Unlike the other init, this one always replaces the instance and never filters.
     */
    public static void init(Component p, String filename) {
        LOG.trace("init : {}",filename);
        instance = new Config(p, filename, false);
    }

    /**
     * Order matters here. The proxy is read and its PAC script checked before it is handed to the
     * signer validation processor, and initDebugMode runs last so it sees the protocol file and
     * level just read. Returns true on every path that does not throw.
     */
    public boolean load(InputStream in) throws IOException {
        LOG.trace("try load ...");
        boolean returnValue = true;
        XMLProperties props = new XMLProperties(true);
        props.loadFromXML(in);
        LOG.trace("XML Properties von Stream geladen : {}", props);
        this.proxyServer = getProxyFrom(props);
        LOG.trace("proxy props : {}", proxyServer);

        checkValidationServiceFromPac(this.proxyServer, getValidationUrl(props));

        LOG.trace("SignerValidationProcessor: set ProxyServer beim Start.");
        SignerValidationProcessor.getInstance().setProxyServer(this.proxyServer);
        LOG.trace("ValidationProcessor ProxyServer : \n{}", SignerValidationProcessor.getInstance().getProxyConfiguration());

        this.protocolFile = getProtocolFileFrom(props);

        // An unknown level or font name makes the enum valueOf throw IllegalArgumentException,
        // which load does not catch.
        this.protocolLevel = getProtocolLevelFrom(props);

        setSuppressedRedundantDialogsFrom(props);
        XMLProperties tempProcessProperties = props.getPropertiesForNode("process");
        // addAll merges into the existing process properties instead of replacing them, so keys
        // from an earlier load stay.
        processProperties.addAll("", tempProcessProperties);
        locale = getUserLanguageFrom(props);
        configDialogSize = props.getProperty("config.dialog.size");
        Document.getInstance().setFontSize(getUserFontFrom(props));
        this.navigationInvisible = getNavigationInvisible(props);
        // Subsequent processes are read only when that settings page is visible; otherwise the
        // list set during construction stays.
        if (Document.getInstance().getProductFunctions().enableGeneralActionsSettingsSubsequentProcess().isVisible()) {

            subsequentProcessList = SubsequentProcessFactory.loadSubsequentProcess(props);
            // When the factory had to create the NONE process, every known process is pointed at
            // it, both on the process object and in processProperties under "<process
            // name>/subsequent_process_uid".
            if (SubsequentProcessFactory.createdNONEProcess()) {
                
                for (ProcessI process : Document.getInstance().getProcessFactory().getProcesses()) {
                    process.setSubsequentProcessUID(SubsequentProcessFactory.getNONEProcessUID());
                    processProperties.setProperty(process.getProcessName().getName() + "/subsequent_process_uid", SubsequentProcessFactory.getNONEProcessUID());
                }
            }
        }
        initDebugMode();
        LOG.trace("done load.");
        return returnValue;
    }

    /**
     * Returns true only when the stream has a non-empty process node and either the config is not
     * saved or a non-empty protocol node exists. For example, process plus protocol gives true,
     * while process alone gives true only when the config is not saved.
     */
    public boolean checkConfigFile(InputStream in) throws IOException {
        LOG.trace("check is configfile ?...");
        boolean returnValue = false;
        XMLProperties props = new XMLProperties(true);
        props.loadFromXML(in);
        if ((!Document.getInstance().isSaveConfig() && !props.getPropertiesForNode("process").isEmpty()) || (!props.getPropertiesForNode("protocol").isEmpty() && !props.getPropertiesForNode("process").isEmpty())) {
            returnValue = true;
        }
        LOG.trace("done check : {}", returnValue);
        return returnValue;
    }

    public void store(File out, boolean fireConfigChangeEvent) throws IOException {
        LOG.trace("store in {} ...", out);

        try {
            // A failure to create the file is only logged; the actual write happens in storeToXML.
            if (!out.exists() && !out.createNewFile()) {
                LOG.debug("could not create file: {}", out);
            }
        } catch (Exception e) {
            LOG.debug(e.getMessage());
        }

        XMLProperties props = new XMLProperties();
        props.put("Version", Config.getComponentVersion());
        LOG.trace("");
        props.addAll("proxy", proxyServer.getXMLProperties());
        Properties protocolProperties = new XMLProperties();
        // A null file or level is written as an empty string.
        protocolProperties.setProperty("file", this.protocolFile != null ? this.protocolFile : "");
        protocolProperties.setProperty("level", this.protocolLevel != null ? this.protocolLevel.toString() : "");
        if (!filterConfiguration) {
            props.addAll("protocol", protocolProperties);
        }

        // Joins the ids with commas and no trailing comma, e.g. {a, b} gives "a,b" in set
        // iteration order.
        StringBuilder buf = new StringBuilder();
        for (Iterator<String> iter = suppressedRedundantDialogs.iterator(); iter.hasNext();) {
            buf.append(iter.next() + (iter.hasNext() ? "," : ""));
        }
        if (!filterConfiguration) {
            props.setProperty("suppressedRedundantDialogs", buf.toString());
        }
        props.addAll("process", processProperties);
        if (!filterConfiguration) {
            props.setProperty("user.language", locale.getLanguage());
            props.setProperty("user.font", Document.getInstance().getFontSize().toString());
            if (configDialogSize != null) {
                props.setProperty("config.dialog.size", configDialogSize);
            }
            props.setProperty("navigation_invisible", Boolean.toString(navigationInvisible));
            // Subsequent processes are written only when not filtering.
            SubsequentProcessFactory.saveSubsequentProcess(subsequentProcessList, props);
        }
        props.storeToXML(out);
        if (fireConfigChangeEvent) {
            fireConfigChangedEvent();
        }
    }

    public void storeDefault() {
        LOG.trace("");
        storeDefault(true);
    }

    /**
     * Does nothing when the document does not save its config. An IOException shows an error
     * dialog instead of propagating.
     */
    public void storeDefault(boolean fireConfigChangeEvent) {
        LOG.trace("");
        if (!Document.getInstance().isSaveConfig()) {
            return;
        }
        try {
            store(configFile, fireConfigChangeEvent);
        } catch (IOException e) {
            Document.getInstance().showMessageDialogText(null, Messages.getString("dialog.error.title"));
        }
    }

    /**
     * Stores the caller's object itself, so later changes to it show up here.
     */
    public void setProcessProperties(XMLProperties p) {
        LOG.trace("XML -> Config");
        processProperties = p;
    }

    public XMLProperties getProcessProperties() {
        LOG.trace("");
        return processProperties;
    }

    /**
     * Calls the listeners in the order they were added, on the calling thread.
     */
    public void fireConfigChangedEvent() {
        LOG.trace("");
        for (Iterator<ConfigListener> iter = listeners.iterator(); iter.hasNext();) {
            ConfigListener element = iter.next();
            element.configChanged();
        }
    }

    public void addListener(ConfigListener cl) {
        listeners.add(cl);
    }

    public void removeListener(ConfigListener cl) {
        listeners.remove(cl);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    public void addSuppressedRedundantDialog(String id) {
        suppressedRedundantDialogs.add(id);
    }

    public void removeSuppressedElement(String id) {
        suppressedRedundantDialogs.remove(id);
    }

    public void removeAllSuppressedElement() {
        suppressedRedundantDialogs.clear();
    }

    public boolean isSuppressed(String id) {
        // For example, isSuppressed("x") is true once "all" has been added.
        return suppressedRedundantDialogs.contains(id) || suppressedRedundantDialogs.contains("all");
    }

    /**
     * Adds to the current set without clearing it. StringTokenizer skips empty tokens, so "a,,b"
     * adds a and b.
     */
    private void setSuppressedRedundantDialogsFrom(XMLProperties props) {
        String dialogIds = props.getProperty("suppressedRedundantDialogs");
        if (dialogIds != null) {
            StringTokenizer tokens = new StringTokenizer(dialogIds, ",");
            while (tokens.hasMoreTokens()) {
                suppressedRedundantDialogs.add(tokens.nextToken());
            }
        }
    }

    /**
     * The proxy is used only when its isValid reports so.
     */
    public boolean useProxy() {
        return proxyServer.isValid();
    }

    public String getProtocolFile() {
        return this.protocolFile;
    }

    public void setProtocolFile(String s) {
        this.protocolFile = s;
    }

    public DebugLevel getProtocolLevel() {
        return this.protocolLevel;
    }

    /**
     * Unlike setProtocolFile, this notifies the listeners.
     */
    public void setProtocolLevel(DebugLevel l) {
        this.protocolLevel = l;
        fireConfigChangedEvent();
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    public void setConfigDialogSize(Dimension preferredSize) {
        configDialogSize = preferredSize.width + "x" + preferredSize.height;
    }

    /**
     * Parses "640x480" into 640 by 480; returns null when unset or when a part is not a number.
     */
    public Dimension getConfigDialogSize() {
        if (configDialogSize != null) {
            String[] dimensions = configDialogSize.split("x");
            try {
                return new Dimension(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a display order: process-bound entries by process index, then JDIC entries in list
     * order, then the remaining entries sorted by process name. Index i goes to slot i+1 of five,
     * so indexes -1 to 3 are kept (index 0 lands in slot 1) and 4 or higher are dropped. A later
     * entry with the same index replaces an earlier one.
     */
    public List<SubsequentProcess> getSubsequentProcessList() {
        List<SubsequentProcess> returnSubsequentProcessList = new ArrayList<>();
        SubsequentProcess[] subsequentProcesses = new SubsequentProcess[5];
        List<SubsequentProcess> otherSubsequentProcesses = new ArrayList<>();
        List<String> moreSubsequentProcesses = new ArrayList<>();

        for (SubsequentProcess subsequentProcess : subsequentProcessList) {
            if (subsequentProcess instanceof ProcessSubsequentProcess) {
                if (((ProcessSubsequentProcess) subsequentProcess).getProcessName().getProcessIndex() < subsequentProcesses.length - 1) {
                    subsequentProcesses[((ProcessSubsequentProcess) subsequentProcess).getProcessName().getProcessIndex() + 1] = subsequentProcess;
                }
            } else if (subsequentProcess instanceof JDICSubsequentProcess) {
                otherSubsequentProcesses.add(subsequentProcess);
            } else {
                moreSubsequentProcesses.add(subsequentProcess.getProcess());
            }
        }

        for (SubsequentProcess tmpProzess : subsequentProcesses) {
            if (tmpProzess != null) {
                returnSubsequentProcessList.add(tmpProzess);
            }
        }

        for (SubsequentProcess tmpProzess : otherSubsequentProcesses) {
            if (tmpProzess != null) {
                returnSubsequentProcessList.add(tmpProzess);
            }
        }

        Collections.sort(moreSubsequentProcesses);

        // Each sorted name is resolved back to the first list entry whose process equals it, so
        // entries sharing a name each yield that first entry.
        for (String tmpProcessString : moreSubsequentProcesses) {

            for (SubsequentProcess tmpProcess : subsequentProcessList) {
                if (tmpProcess == null || tmpProcessString == null) {
                    continue;
                }
                if (tmpProcessString.equals(tmpProcess.getProcess())) {
                    returnSubsequentProcessList.add(tmpProcess);
                    break;
                }
            }
        }
        return returnSubsequentProcessList;
    }

    /**
     * Searches the ordered list, so entries dropped by that ordering are never found; returns null
     * when no uid matches.
     */
    public SubsequentProcess getSubsequentProcess(String uid) {
        List<SubsequentProcess> list = getSubsequentProcessList();

        for (SubsequentProcess subsequentProcess : list) {
            if (subsequentProcess.getUniqueId().equals(uid)) {
                return subsequentProcess;
            }
        }
        return null;
    }

    public boolean addSubsequentProces(SubsequentProcess process) {
        // Creates the list if setSubsequentProcessList left it null.
        if (subsequentProcessList == null) {
            subsequentProcessList = new ArrayList<>();
        }
        return subsequentProcessList.add(process);
    }

    public boolean removeSubsequentProces(SubsequentProcess process) {
        if (subsequentProcessList != null) {
            return subsequentProcessList.remove(process);
        }
        return true;
    }

    public void setSubsequentProcessList(List<SubsequentProcess> processList) {
        subsequentProcessList = processList;
    }

    /**
     * Without a protocol folder no log file is built and DebugMode is left untouched. A
     * LogFileException is only logged.
     */
    public void initDebugMode() {
        try {
            File generatedLogFileName = generatedFileName(getProtocolFile());
            if (generatedLogFileName == null) {
                LOG.warn("log file is null! ");
                return;
            }
            LOG.info("log file: {}", generatedLogFileName);

            if (!DebugLevel.none.equals(getProtocolLevel())) {

                DebugMode.getInstance().setDebugLevelAndLogFile(getProtocolLevel(), generatedLogFileName);
            } else {

                DebugMode.getInstance().setDebugLevelAndLogFile(DebugLevel.none, generatedLogFileName);
            }
        } catch (LogFileException e) {
            LOG.error(e, e);
        }
    }

    /**
     * Creates the folder if it is missing (a failure is only logged) and names the file
     * "<yyyyMMddHHmm>_<application name>_<component version>.log". Returns null for a null or
     * blank folder.
     */
    private File generatedFileName(String parent) {
        if (parent != null && !parent.trim().isEmpty()) {
            File file = new File(parent);
            if (!file.exists() && !file.mkdirs()) {
                LOG.debug("could not create folder: {}", file);
            }
            // The leading separator is harmless: File(parent, child) resolves the child inside the
            // folder.
            String fileName = System.getProperty("file.separator");
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

            fileName = fileName.concat(dateFormat.format(new Date()));
            fileName = fileName.concat("_");
            fileName = fileName.concat(Messages.getString("application.name"));
            fileName = fileName.concat("_");
            fileName = fileName.concat(getComponentVersion());
            fileName = fileName.concat(".log");
            return new File(file, fileName);
        } else {
            return null;
        }
    }

    public boolean isNavigationInvisible() {
        return navigationInvisible;
    }

    /**
     * period takes the first vararg when one is given. usePeriod is set only while it is still
     * null, so setPeriod(true) followed by setPeriod(false) leaves it true, while a first call
     * with null lets a later call set it.
     */
    public static void setPeriod(Boolean useP, Long... p) {
        if (p != null && p.length > 0) {
            Config.period = p[0];
        }
        if (Config.usePeriod == null) {
            Config.usePeriod = useP;
        }
    }

    public Long getPeriod() {
        return period;
    }

    /**
     * Null until setPeriod is called with a non-null flag.
     */
    public Boolean isUsePeriod() {
        return usePeriod;
    }

    public String formatTimeDate(Date date) {
        return df.format(date);
    }

    public static void setLicenceName(String nodeValue) {
        licenceName = nodeValue;
    }

    public static String getLicenceName() {
        return licenceName;
    }

    public boolean isFilterConfiguration() {
        return filterConfiguration;
    }

    public static String getComponentVersion() {
        return "10.9.1";
    }

    public static String getComponentName() {
        return "Drariren DATA Boreum (Framework)";
    }

    /**
     * Also pushes the proxy to the signer validation processor, so both use the same object.
     */
    public void setProxyServer(ProxyServer proxyServer) {
        this.proxyServer = proxyServer;
        LOG.trace("ValidationProcessor : ProxyServer : {}", proxyServer);
        SignerValidationProcessor.getInstance().setProxyServer(this.proxyServer);
    }

    public ProxyServer getProxyServer() {
        return proxyServer;
    }

    /**
     * Builds a fresh ProxyServer from the "proxy" node, with missing keys becoming empty strings;
     * the field itself is not touched here.
     */
    private ProxyServer getProxyFrom(XMLProperties props) {
        LOG.info("XML root/proxy/ ...");
        LOG.trace("ProxyServer vorher : {}", proxyServer);
        Properties proxyProperties = props.getPropertiesForNode("proxy");
        LOG.debug("XML root/proxy/ : {}", proxyProperties);
        ProxyServer privateProxyServer = new ProxyServer();
        privateProxyServer.setHost(proxyProperties.getProperty("host", ""));
        privateProxyServer.setPort(proxyProperties.getProperty("port", ""));
        privateProxyServer.setUsername(proxyProperties.getProperty("user", ""));
        privateProxyServer.setPasswordFromConfig(proxyProperties.getProperty("password", ""));
        privateProxyServer.setNoProxyHost(proxyProperties.getProperty("nonProxyHosts", ""));
        privateProxyServer.setAutoConfigUrl(proxyProperties.getProperty("autoConfigUrl", ""));
        LOG.info("ProxyServer <- XML root/proxy/ : {}", privateProxyServer);
        return privateProxyServer;
    }

    /**
     * Walks process/verify/verificationserver/url. A NullPointerException anywhere in the chain is
     * logged and yields null.
     */
    private String getValidationUrl(XMLProperties props) {
        String validationUrl = null;
        try {
            validationUrl = props
                    .getPropertiesForNode("process")
                    .getPropertiesForNode("verify")
                    .getPropertiesForNode("verificationserver")
                    .getProperty("url");
            LOG.info("XML root/process/verify/verificationserver/url : {}", validationUrl);
        } catch (NullPointerException npe) {
            LOG.error("XML root/process/verify/verificationserver/url : {}", validationUrl);
        }
        return validationUrl;
    }

    /**
     * With a URL, evaluates the PAC script for it; on an error with a parent present, it hides the
     * splash screen, shows an error dialog and shows the splash again. Without a URL, only the
     * splash is toggled.
     */
    private void checkValidationServiceFromPac(ProxyServer privateProxyServer, String validationUrl) {
        LOG.info("");
        if (validationUrl != null && !validationUrl.isEmpty()) {
            LOG.info("");
            LOG.debug("search proxy for validation url in pac ... : {} ", validationUrl);
            String error = privateProxyServer.evalAutoConfigUrl(validationUrl);
            if (error != null && this.parent != null) {
                LOG.error("validation-url: {}",error);
                ((GUIClientStarter) this.parent).setSplashScreenVisible(false);

                LOG.debug("show error : dialog.error.pac.eval.message");
                //prüfen die Validierung konnte nicht konfiguriert werden
                ErrorDialog.showDialog(null, "error.pac", Messages.getString("dialog.error.pac.eval.message"), error);

                ((GUIClientStarter) this.parent).setSplashScreenVisible(true);
            } else {
                LOG.info("proxyServer.evalAutoConfigUrl : OK.");
            }
        } else if (this.parent != null) {
            LOG.info("");
            ((GUIClientStarter) this.parent).setSplashScreenVisible(false);

            LOG.debug("Einstellungen/Validierung/Validierungsdienst ist nicht konfiguriert.");

            ((GUIClientStarter) this.parent).setSplashScreenVisible(true);
        }
    }

    /**
     * Defaults to German. The value is kept only if the locale built from it equals one of the
     * JVM's available locales; an unknown code such as "xx" falls back to German.
     */
    private Locale getUserLanguageFrom(XMLProperties props) {
        String userLang = props.getProperty("user.language", Locale.GERMAN.getLanguage());
        LOG.info("root/user.language : '{}'", userLang);

        Locale tempLocale = new Locale(userLang);
        Locale[] availableLocales = Locale.getAvailableLocales();

        for (Locale availablelocale : availableLocales) {
            if (availablelocale.equals(tempLocale)) {
                return tempLocale;
            }
        }

        return Locale.GERMAN;
    }

    /**
     * A missing or empty value gives SMALL; any other value must match a FontSize name exactly.
     */
    private FontSize getUserFontFrom(XMLProperties props) {
        String property = props.getProperty("user.font", FontSize.SMALL.name());
        if (property != null && !property.isEmpty()) {
            return FontSize.valueOf(property);
        } else {
            return FontSize.SMALL;
        }
    }

    private String getProtocolFileFrom(XMLProperties props) {
        LOG.trace("");

        Properties protocolProperties = props.getPropertiesForNode("protocol");
        LOG.info("protocol : '{}'", protocolProperties);

        String protFile = protocolProperties.getProperty("file");
        // An empty value or one still holding the @LOG_PATH@ placeholder falls back to the temp
        // folder. Backslashes become slashes, e.g. C:\Temp\ gives C:/Temp/Drariren KG/ and /tmp gives /tmp/Drariren KG/.
        if (protFile != null && !protFile.isEmpty() && !protFile.contains("@LOG_PATH@")) {
            LOG.info("config protocol/file: '{}'", protFile);
        } else {
            // default setzen
            String protocolDir = System.getProperty("java.io.tmpdir");
            protFile = new File(protocolDir, "Drariren KG").getPath().replace("\\", "/") + "/";
            LOG.info("default protocol/file: '{}'", protFile);
        }
        return protFile;
    }

    /**
     * A missing or empty value gives none; any other value must match a DebugLevel name exactly.
     */
    private DebugLevel getProtocolLevelFrom(XMLProperties props) {
        LOG.trace("");

        Properties protocolProperties = props.getPropertiesForNode("protocol");
        LOG.info("protocol : '{}'", protocolProperties);

        String debugLevel = protocolProperties.getProperty("level", "none");
        DebugLevel protLevel;
        if (debugLevel != null && !debugLevel.isEmpty()) {
            protLevel = DebugLevel.valueOf(debugLevel);
            LOG.info("config protocol/level: '{}'", protLevel);
        } else {
            protLevel = DebugLevel.none;
            LOG.info("default protocol/level: {}", protLevel);
        }
        return protLevel;
    }

    /**
     * Anything other than "true" (case ignored), e.g. "yes", gives false.
     */
    private boolean getNavigationInvisible(XMLProperties props) {
        String privateNavigationInvisible = props.getProperty("navigation_invisible", "false");
        if (privateNavigationInvisible != null && !privateNavigationInvisible.isEmpty()) {
            return Boolean.parseBoolean(privateNavigationInvisible);
        } else {
            return false;
        }
    }
}
