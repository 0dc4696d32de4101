/*
 * Builds the proxy section of the configuration dialog. The section edits a manual proxy (host,
 * port, user, password, non-proxy hosts) and a proxy auto-config URL, and each field starts from
 * the values in Config's proxy server. A non-empty auto-config URL takes precedence: setting one
 * clears the manual host, port and non-proxy hosts. On Windows, a further panel lets the user copy
 * the system proxy from the registry through readSystemProxy. That method fills either the
 * auto-config URL or the manual fields. storeValues and restoreValues keep a snapshot of the
 * manual host, port, user and password that can be put back later.
 */
package de.dalrefen.ecard.client.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.textfields.ServerPortTextField;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.Entry;
import de.dalrefen.ecard.client.util.Reg;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProxyServerPanel extends ConfigComponent {

    /**
     * Registry key that readSystemProxy queries for the AutoConfigURL, ProxyEnable, ProxyServer
     * and ProxyOverride values.
     */
    private static final String WIN_INTERNET_SETTINGS = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
    protected static final Logger LOG = LogManager.getLogger(ProxyServerPanel.class);
    protected static final String COMPONENT_KEY = "proxyserver";
    protected JPanel content;
    /**
     * Passed to JComponentUtils.setLookByLicence at the end of initGUI.
     */
    private final LicenceTyp licenceTyp;
    private JTextField serverHost;
    private JTextField serverPort;
    private JPasswordField serverPasswd;
    private JTextField serverUser;
    private JTextField nonProxyHosts;
    private JTextField autoConfigUrl;
    /**
     * The pServer* fields hold the snapshot written by storeValues and read back by restoreValues.
     * They stay null until storeValues has run once.
     */
    private String pServerHost;
    private String pServerUser;
    private char[] pServerPasswd;
    private String pServerPort;
    /**
     * Shows the result of a registry read below the load button. The initial HTML non-breaking
     * space gives it non-blank content while it shows nothing visible.
     */
    private JLabel loadSystemProxyFeedback = new JLabel("<html>&nbsp;</html>");

    /**
     * initContent must run before initGUI, because initGUI wraps and fills the content panel that
     * initContent creates.
     */
    public ProxyServerPanel(LicenceTyp licenceTyp) {
        this.licenceTyp = licenceTyp;
        initContent();
        initGUI();
    }

    @Override
    public JPanel getView() {
        return content;
    }

    private void initContent() {
        content = new JPanel(new GridBagLayout());
        // The feedback label starts unfocusable. readSystemProxy makes it focusable only when it
        // has a message to show.
        loadSystemProxyFeedback.addFocusListener(ComponentUtils.createFocusListenerFor(loadSystemProxyFeedback));
        loadSystemProxyFeedback.setFocusable(false);
    }

    @Override
    protected void initGUI() {
        int widthGap = 5;
        int heightGap = 5;
        // content is replaced by the bordered panel that the helper returns, so getView and
        // getContentPane hand out that panel.
        content = ComponentUtils.setTitledFocusableBorder(content, Messages.getString("config.dialog.proxyserver.title"));
        Insets insets = new Insets(heightGap, widthGap, 0, widthGap);
        Insets insetsLeft = new Insets(heightGap, 4 * widthGap, 0, widthGap);
        Insets insetsRight = new Insets(heightGap, widthGap, 0, 4 * widthGap);
        Insets insetsLeftBottom = new Insets(heightGap, 4 * widthGap, 0, widthGap);
        JLabel description = new JLabel(Messages.getString("config.dialog.proxyserver.message"));
        description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
        description.setFocusable(true);
        int row = 0;
        // The description takes row 0 and spans both grid columns. The sub-panels below also span
        // both columns.
        content.add(description, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsLeftBottom, 0, 0));
        JPanel proxyEditPanel = new JPanel(new GridBagLayout());
        proxyEditPanel = ComponentUtils.setTitledFocusableBorder(proxyEditPanel, Messages.getString("config.dialog.proxyserver.edit.title"));
        // liningRow starts at 1 and is pre-incremented for each following pair, so the five
        // label/field pairs sit in rows 1 to 5 of the inner panel.
        int liningRow = 1;
        JLabel labelFor = new JLabel(Messages.getString("config.dialog.proxyserver.host"));
        proxyEditPanel.add(labelFor, new GridBagConstraints(0, liningRow, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));
        serverHost = new JTextField(Config.getInstance().getProxyServer().getProxyHost());
        // setLabelFor links each label to its field, so the label's mnemonic and accessible name
        // refer to that field.
        labelFor.setLabelFor(serverHost);
        serverHost.addFocusListener(ComponentUtils.createFocusListenerFor(serverHost));
        proxyEditPanel.add(serverHost, new GridBagConstraints(1, liningRow, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
        labelFor = new JLabel(Messages.getString("config.dialog.proxyserver.port"));
        proxyEditPanel.add(labelFor, new GridBagConstraints(0, ++liningRow, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));
        serverPort = new ServerPortTextField(Config.getInstance().getProxyServer().getProxyPortAsString());
        labelFor.setLabelFor(serverPort);
        serverPort.addFocusListener(ComponentUtils.createFocusListenerFor(serverPort));
        proxyEditPanel.add(serverPort, new GridBagConstraints(1, liningRow, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
        labelFor = new JLabel(Messages.getString("config.dialog.proxyserver.user"));
        proxyEditPanel.add(labelFor, new GridBagConstraints(0, ++liningRow, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));
        serverUser = new JTextField(Config.getInstance().getProxyServer().getUsername());
        labelFor.setLabelFor(serverUser);
        serverUser.addFocusListener(ComponentUtils.createFocusListenerFor(serverUser));
        proxyEditPanel.add(serverUser, new GridBagConstraints(1, liningRow, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
        labelFor = new JLabel(Messages.getString("config.dialog.proxyserver.password"));
        proxyEditPanel.add(labelFor, new GridBagConstraints(0, ++liningRow, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));
        // A null stored password becomes an empty field instead of a NullPointerException from new
        // String(null).
        char[] value = Config.getInstance().getProxyServer().getPasswordAsArray();
        serverPasswd = new JPasswordField(value != null ? new String(value) : "");
        labelFor.setLabelFor(serverPasswd);
        serverPasswd.addFocusListener(ComponentUtils.createFocusListenerFor(serverPasswd));
        proxyEditPanel.add(serverPasswd, new GridBagConstraints(1, liningRow, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
        labelFor = new JLabel(Messages.getString("config.dialog.proxyserver.noproxyhost"));
        proxyEditPanel.add(labelFor, new GridBagConstraints(0, ++liningRow, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));
        nonProxyHosts = new JTextField(Config.getInstance().getProxyServer().getNoProxyHost());
        labelFor.setLabelFor(nonProxyHosts);
        nonProxyHosts.setToolTipText(MultiLineTooltips.wrapToolTip(Messages.getString("config.dialog.proxyserver.noproxyhost.tooltip")));
        nonProxyHosts.addFocusListener(ComponentUtils.createFocusListenerFor(nonProxyHosts));
        proxyEditPanel.add(nonProxyHosts, new GridBagConstraints(1, liningRow, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
        // The manual proxy panel takes row 1 of content and the auto-config panel takes row 2.
        content.add(proxyEditPanel, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, insetsLeftBottom, 0, 0));
        JPanel pacEditPanel = new JPanel(new GridBagLayout());
        pacEditPanel = ComponentUtils.setTitledFocusableBorder(pacEditPanel, Messages.getString("config.dialog.proxyserver.autoconfigurl.title"));
        liningRow = 1;
        description = new JLabel("<html>" + Messages.getString("config.dialog.proxyserver.autoconfigurl.description") + "</html>");
        description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
        description.setFocusable(true);
        pacEditPanel.add(description, new GridBagConstraints(0, liningRow, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsLeftBottom, 0, 0));
        labelFor = new JLabel(Messages.getString("config.dialog.proxyserver.autoconfigurl"));
        pacEditPanel.add(labelFor, new GridBagConstraints(0, ++liningRow, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));
        autoConfigUrl = new JTextField(Config.getInstance().getProxyServer().getAutoConfigUrl());
        labelFor.setLabelFor(autoConfigUrl);
        autoConfigUrl.setToolTipText(MultiLineTooltips.wrapToolTip(Messages.getString("config.dialog.proxyserver.autoconfigurl.tooltip")));
        autoConfigUrl.addFocusListener(ComponentUtils.createFocusListenerFor(autoConfigUrl));
        pacEditPanel.add(autoConfigUrl, new GridBagConstraints(1, liningRow, 1, 1, 1, 0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
        // If Config already holds an auto-config URL, the host, port and non-proxy hosts loaded
        // above are cleared again, while user and password stay. For example, a stored URL plus a
        // stored host leaves only the URL visible.
        if (!(Config.getInstance().getProxyServer().getAutoConfigUrl().isEmpty())) {
            resetExceptCredentials();
        }
        content.add(pacEditPanel, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, insetsLeftBottom, 0, 0));

        // The system-settings panel is built only when os.name contains "windows", because
        // readSystemProxy reads the Windows registry.
        if (isVendorWindows()) {
            JPanel systemLoadPanel = new JPanel(new GridBagLayout());
            systemLoadPanel = ComponentUtils.setTitledFocusableBorder(systemLoadPanel, Messages.getString("config.dialog.proxyserver.systemsettings.title"));
            description = new JLabel("<html>" + Messages.getString("config.dialog.proxyserver.systemsettings.description") + "</html>");
            description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
            description.setFocusable(true);
            liningRow = 1;
            systemLoadPanel.add(description, new GridBagConstraints(0, liningRow, 2, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsLeftBottom, 0, 0));
            final IconButton loadSystemProxyButton = new IconButton("config.dialog.proxyserver.systemsettings");
            // A click on the button runs the same readSystemProxy call as the key bindings below.
            loadSystemProxyButton.addActionListener((ActionEvent e) -> {
                readSystemProxy();
            });
            // Ctrl+P triggers the load from anywhere in the focused window. Enter triggers it only
            // while the button has focus. Both keys map to one action name that is bound to
            // LoadSystemProxyAction.
            InputMap inputMap = loadSystemProxyButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "loadSystemProxyAction");
            inputMap = loadSystemProxyButton.getInputMap(JComponent.WHEN_FOCUSED);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "loadSystemProxyAction");
            ActionMap actionMap = loadSystemProxyButton.getActionMap();
            actionMap.put("loadSystemProxyAction", new LoadSystemProxyAction());
            liningRow++;
            systemLoadPanel.add(loadSystemProxyButton, new GridBagConstraints(0, liningRow, 2, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
            liningRow++;
            systemLoadPanel.add(loadSystemProxyFeedback, new GridBagConstraints(0, liningRow, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insetsLeftBottom, 0, 0));
            // row is 3 here, because the three earlier adds each incremented it after use.
            content.add(systemLoadPanel, new GridBagConstraints(0, row, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsLeftBottom, 0, 0));
        }

        // Runs last, so every child added above is already inside content when the licence look is
        // applied.
        JComponentUtils.setLookByLicence(content, licenceTyp);
    }

    @Override
    protected void storeValues() {
        // The snapshot covers only host, port, user and password. The non-proxy hosts and the
        // auto-config URL are not part of it.
        pServerHost = this.getServerHost();
        pServerPort = this.getServerPort();
        pServerUser = this.getServerUser();
        pServerPasswd = this.getServerPasswd();
    }

    @Override
    protected void restoreValues() {
        // Puts the snapshot back. The user setter turns a null snapshot into an empty field, and
        // the password setter passes null on to setText.
        this.setServerHost(pServerHost);
        this.setServerPort(pServerPort);
        this.setServerUser(pServerUser);
        this.setServerPasswd(pServerPasswd);
    }

    @Override
    protected JComponent getContentPane() {
        return content;
    }

    public String getServerHost() {
        return serverHost.getText();
    }

    public void setServerHost(String host) {
        serverHost.setText(host);
    }

    public String getServerPort() {
        return serverPort.getText();
    }

    public void setServerPort(String port) {
        serverPort.setText(port);
    }

    public String getServerUser() {
        // The field is null only before initGUI has created it. Until then the getter returns null
        // and the setter does nothing.
        if (serverUser != null) {
            return serverUser.getText();
        }
        return null;
    }

    public void setServerUser(String user) {
        if (serverUser != null) {
            // A null user is shown as an empty field.
            serverUser.setText(user != null ? user : "");
        }
    }

    public char[] getServerPasswd() {
        if (serverPasswd != null) {
            return serverPasswd.getPassword();
        }
        return null;
    }

    /**
     * A non-null array is copied into the field as a String. A null array is passed to setText as
     * null.
     */
    public void setServerPasswd(char[] passwd) {
        if (serverPasswd != null) {
            if (passwd != null) {
                serverPasswd.setText(new String(passwd));
            } else {
                serverPasswd.setText(null);
            }
        }
    }

    public String getNonProxyHosts() {
        if (nonProxyHosts != null) {
            return nonProxyHosts.getText();
        }
        return null;
    }

    public void setNonProxyHosts(String nonproxyHosts) {
        if (nonProxyHosts != null) {
            nonProxyHosts.setText((nonproxyHosts != null) ? nonproxyHosts : "");
        }
    }

    /**
     * A non-empty URL first clears host, port and non-proxy hosts but keeps the credentials. A
     * null or empty URL only replaces the URL text and leaves the manual fields as they are.
     */
    public void setAutoConfigUrl(String autoConfigUrlText) {
        if (autoConfigUrlText != null && !autoConfigUrlText.isEmpty()) {
            resetExceptCredentials();
        }
        autoConfigUrl.setText(autoConfigUrlText);
    }

    public String getAutoConfigUrl() {
        return autoConfigUrl.getText();
    }

    private boolean isVendorWindows() {
        // Lower-casing makes the check match any capitalisation of the OS name.
        String property = System.getProperty("os.name");
        return property.toLowerCase().contains("windows");
    }

    /**
     * Reads the proxy from the current user's Windows internet settings. The PAC URL is tried
     * first. If none is found, the manual proxy is used when ProxyEnable is 1 and a ProxyServer
     * value exists. Otherwise the fields are cleared and a "no proxy" message gets focus.
     */
    public void readSystemProxy() {
        LOG.info("read system proxy");
        // Clears any earlier message before the new read.
        loadSystemProxyFeedback.setText("<html>&nbsp;</html>");
        loadSystemProxyFeedback.setFocusable(false);
        String regPath = WIN_INTERNET_SETTINGS;
        String key = "AutoConfigURL";
        try {
            LOG.info("PAC check ...");
            List<Entry> pacEntries = Reg.query(regPath, key);
            String path = null;
            // Only the first entry returned by the query is used.
            if (pacEntries != null && !pacEntries.isEmpty()) {
                Entry entry = pacEntries.get(0);
                path = (String) entry.value;
            }
            LOG.info("PAC: {}", path);
            // A PAC URL wins. Every manual field, including the credentials, is cleared, and the
            // method returns before the manual settings are looked at.
            if (path != null) {
                reset();
                autoConfigUrl.setText(path);
                // Also publishes the URL as a JVM-wide system property, so the setting reaches
                // beyond this dialog.
                System.setProperty("http.proxy.auto.config", path);
                LOG.trace("set System http.proxy.auto.config : {}", System.getProperty("http.proxy.auto.config", null));
                return;
            } else {
                autoConfigUrl.setText("");
            }
        } catch (Exception ex) {
            LOG.debug(ex.getMessage());
            autoConfigUrl.setText("");
        }

        // no PAC configured: fall back to the manual proxy settings
        try {
            LOG.info("Proxy check ...");
            key = "ProxyEnable";
            List<Entry> entry = Reg.query(regPath, key);
            // Any ProxyEnable value other than 1 counts as disabled. A missing entry or a value of
            // another type throws instead and lands in the outer catch.
            if (((Long) entry.get(0).value) != 0x1) {
                reset();
                LOG.info("Proxy ist in Registry nicht freigeschaltet.");
                loadSystemProxyFeedback.setText(Messages.getString("config.dialog.proxyserver.systemsettings.noproxy"));
                loadSystemProxyFeedback.setFocusable(true);
                loadSystemProxyFeedback.requestFocus();
                return;
            }

            key = "ProxyServer";
            entry = Reg.query(regPath, key);
            // A null ProxyServer value is handled like a disabled proxy: the fields are cleared
            // and the message is shown.
            if (((String) entry.get(0).value) == null) {
                reset();
                LOG.info("Proxyserver ist in Registry nicht konfiguriert.");
                loadSystemProxyFeedback.setText(Messages.getString("config.dialog.proxyserver.systemsettings.noproxy"));
                loadSystemProxyFeedback.setFocusable(true);
                loadSystemProxyFeedback.requestFocus();
                return;
            }
            String proxyHost = (String) entry.get(0).value;
            String proxyAddress = proxyHost;
            // The value may list proxies per protocol, separated by ";". The part after "http=" is
            // taken; without such a token the whole value is used. Example:
            // "http=proxy.example:8080;https=other:443" gives "proxy.example:8080".
            for (String token : proxyHost.split(";")) {
                if (token.startsWith("http=")) {
                    proxyAddress = token.substring("http=".length());
                    break;
                }
            }
            // The address is split at ":" into host and port. "proxy.example:8080" gives host
            // "proxy.example" and port "8080". With no ":", only the host is set and the port
            // field keeps its old text.
            String[] split = proxyAddress.split(":");
            setServerHost(split[0]);
            if (split.length > 1) {
                serverPort.setText(split[1]);
            }
            key = "ProxyOverride";
            // Only an IOException here is turned into empty non-proxy hosts. Other failures reach
            // the outer catch after host and port have already been filled.
            try {
                entry = Reg.query(regPath, key);
                nonProxyHosts.setText((String) entry.get(0).value);
            } catch (IOException ioex) {
                nonProxyHosts.setText("");
            }
            // Registry values never carry credentials, so user and password are cleared whenever a
            // manual proxy is taken over.
            setServerUser("");
            setServerPasswd("".toCharArray());
            // Makes the five manual fields editable after a successful load.
            setEditable(true);
        } catch (Exception ex) {
            LOG.error("", ex);
        }
    }

    /**
     * Clears all five manual fields. The auto-config URL is left untouched.
     */
    private void reset() {
        LOG.trace("");
        this.setServerHost("");
        this.setServerPort("");
        this.setServerUser("");
        this.setServerPasswd("".toCharArray());
        this.setNonProxyHosts("");
    }

    /**
     * Same as reset but keeps user and password. Used when an auto-config URL takes over.
     */
    private void resetExceptCredentials() {
        this.setServerHost("");
        this.setServerPort("");
        this.setNonProxyHosts("");
    }

    private void setEditable(boolean editable) {
        serverHost.setEditable(editable);
        serverPort.setEditable(editable);
        serverUser.setEditable(editable);
        serverPasswd.setEditable(editable);
        nonProxyHosts.setEditable(editable);
    }

    /**
     * Keyboard counterpart of the button's action listener, bound under "loadSystemProxyAction"
     * for Ctrl+P and Enter.
     */
    private class LoadSystemProxyAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            readSystemProxy();
        }
    }

}
