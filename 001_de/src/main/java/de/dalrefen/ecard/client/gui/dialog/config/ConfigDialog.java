/*
 * Shows a modal settings dialog that loads current values from the Config singleton into tabbed
 * panels and writes them back on Save. The constructors set the parent first, then call
 * initContent, which builds the button bar, the general, subsequent-process and network panels,
 * and an empty tabbed pane. They then call init, which adds tabs according to product-function and
 * licence flags. addCard fills titleHelpMap with tab title to help context, and the tab change
 * listener reads it to retarget the help key. SaveAction runs save() later on the event queue and
 * disposes the dialog; CancelAction only records the window size and disposes.
 */
package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.action.HelpAction;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.util.GlassPane;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.server.ProxyServer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ActionMapUIResource;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurations Dialog.
 */
public class ConfigDialog extends JDialog implements ChangeListener, KeyListener
{

  private static final Logger log = LoggerFactory.getLogger(ConfigDialog.class);
  private static final org.apache.logging.log4j.Logger LOG = LogManager.getLogger(ConfigDialog.class);

  private static final long serialVersionUID = -1296179202456874631L;

  /**
   * Resolved once when the class loads. Used as the help target whenever a tab has no entry of its
   * own, or no tab is selected.
   */
  private static final String CONFIG_DEFAULT_HELP_TARGET = Messages.getString("config.dialog.general.helpcontext");

  @SuppressWarnings({"squid:S1874", "deprecation"})
  private javax.swing.JPanel buttonPanel;

  /**
   * Set to true by both actions and by the window listener once the dialog is being closed by any
   * route.
   */
  private boolean closedByAction = false;

  public class SaveAction extends AbstractSignerAction
  {

    private static final long serialVersionUID = 6981064717369025015L;

    public SaveAction(final String keyname, final Component parent)
    {
      super(keyname, parent);
      setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // A glass pane covers the dialog so that no further input reaches the panels while the
      // queued save is pending.
      closedByAction = true;
      ConfigDialog.this.setGlassPane(new GlassPane());
      ConfigDialog.this.getGlassPane().setVisible(true);

      // speichern vorm schließen
      Config.getInstance().setConfigDialogSize(ConfigDialog.this.getSize());
      // Runs after the current event handler returns. Any error dialogs raised by save() therefore
      // appear while this dialog is still shown, and it is disposed only afterwards.
      Runnable runnable = () -> {
        ConfigDialog.log.info("Einstellungen speichern.");
        ConfigDialog.this.save();
        ConfigDialog.this.getGlassPane().setVisible(false);
        ConfigDialog.this.setVisible(false);
        ConfigDialog.this.dispose();
        // The locale is read back from Config after save(), which may have just stored a new one.
        // It is applied only once the dialog is gone.
        LocaleChanger.getInstance().setLocale(Config.getInstance().getLocale(), true);
      };
      SwingUtilities.invokeLater(runnable);
    }
  }

  public class CancelAction extends AbstractSignerAction
  {

    private static final long serialVersionUID = -9044341784036976869L;

    public CancelAction(final String keyname, final Component parent)
    {
      super(keyname, parent);
      setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // No panel values are written to Config here. Only the dialog size is kept, so all edits are
      // dropped with the disposed dialog.
      ConfigDialog.log.info("Einstellungen schliessen, ohne zu speichern.");
      closedByAction = true;
      Config.getInstance().setConfigDialogSize(ConfigDialog.this.getSize());
      ConfigDialog.this.dispose();

    }
  }

  private Component comp = null;

  @SuppressWarnings({"squid:S1874", "deprecation"})
  private javax.swing.JTabbedPane tpConfig;

  public transient JPanelNetwork pNetwork;

  private transient JPanelSubsequentProcess pSubsequentProcess;

  private transient JPanelGeneral pGeneral;

  private final HashMap<String, String> titleHelpMap = new HashMap<>();

  private AbstractSignerAction helpAction = null;

  /**
   * ConfigDialog via Parent JFrame constructor comment.
   * 
   * @param parent
   *          the parent
   */
  public ConfigDialog(final JFrame parent)
  {
    // Modal, so the caller blocks until Save or Cancel disposes the dialog.
    super(parent, Messages.getString("config.dialog.title"), true);
    // Must be assigned before initContent, which sizes and centres the dialog from this parent's
    // minimum size.
    comp = parent;

    initContent();
    init();

    // Every component inside the tabs forwards key presses to keyPressed, which hands them to the
    // help action.
    JComponentUtils.setKeyListenerToAllComponents(tpConfig, this);
    super.repaint();
    // Closing through the window frame stores the dialog size, the same as Save and Cancel do.
    addWindowListener(new java.awt.event.WindowAdapter() {

      @Override
      public void windowClosed(WindowEvent evt)
      {
        if (!closedByAction)
        {
          closedByAction = true;
        }
      }

      @Override
      public void windowClosing(WindowEvent evt)
      {
        Config.getInstance().setConfigDialogSize(ConfigDialog.this.getSize());

        if (!closedByAction)
        {
          closedByAction = true;
        }
      }

    });
  }

  /**
   * ConfigDialog via Parent JDialog constructor comment.
   * 
   * @param parent
   *          the parent
   */
  public ConfigDialog(final JDialog parent)
  {
    // Unlike the JFrame constructor, this one adds no window listener. Closing through the frame
    // here leaves the stored dialog size unchanged.
    super(parent, Messages.getString("config.dialog.title"), true);
    comp = parent;

    initContent();
    init();
    JComponentUtils.setKeyListenerToAllComponents(tpConfig, this);
  }

  /**
   * Initialize panels.
   */
  private void initContent()
  {
    setIconImage(ComponentUtils.getImage("config.dialog"));
    // Kept for keyPressed, which invokes it for every key event from the tabbed content.
    helpAction = Document.getInstance().getActionFactory().getContextSensitiveHelpAction();

    // create components
    getContentPane().setLayout(new BorderLayout());
    // A single row of three cells. createButtonPanel fills it with the help area on the left,
    // Save/Cancel in the middle and an empty filler on the right.
    buttonPanel = new javax.swing.JPanel();
    buttonPanel.setLayout(new java.awt.GridLayout(1, 3));

    // Order matters: buttonPanel must exist before createButtonPanel fills it. The panels and
    // tpConfig must also exist before init adds them as tabs.
    createButtonPanel();
    createPanels();
    createTabbedPane();

    setMinimumSize(GUIUtils.createConfigDialogDimension(comp.getMinimumSize()));
    setSize(GUIUtils.createConfigDialogDimension(comp.getMinimumSize()));

    setResizable(true);
    setLocationRelativeTo(comp);
  }

  private void createTabbedPane()
  {
    tpConfig = new javax.swing.JTabbedPane();
    tpConfig.setTabLayoutPolicy(javax.swing.JTabbedPane.WRAP_TAB_LAYOUT);

    // Chooses the help target for the selected tab by its title. An index of -1 (no tabs) or a
    // title with no map entry falls back to the default target. Because keys are titles, two tabs
    // with the same title share the help context stored last.
    tpConfig.addChangeListener(evt -> {
      int selected = tpConfig.getSelectedIndex();
      if (selected >= 0 && selected < tpConfig.getTabCount())
      {
        String selectedCard = tpConfig.getTitleAt(tpConfig.getSelectedIndex());
        String helpID = titleHelpMap.get(selectedCard);
        if (helpID != null)
        {
          HelpAction.enableHelpKey(getRootPane(), helpID);
        }
        else
        {
          HelpAction.enableHelpKey(getRootPane(), CONFIG_DEFAULT_HELP_TARGET);
        }
      }
      else
      {
        HelpAction.enableHelpKey(getRootPane(), CONFIG_DEFAULT_HELP_TARGET);
      }
    });
  }

  private void createPanels()
  {
    createGeneralPanel();
    createSubsequentProcessPanel();
    createNetworkPanel();
  }

  /**
   * Initialize content panels.
   */
  private void init()
  {
    super.setTitle(Messages.getString("config.dialog.title"));
    // Prefix for message keys. For example, the general tab uses "config.dialog.general", and
    // addCard derives ".title", ".helpcontext" and the icon name from it.
    final String helpPathName = "config.dialog";

    // Must equal the index tpConfig assigns to the next added tab, because setEnabledAt and
    // setIconAt address tabs by this number.
    int cardIndex = 0;
    getContentPane().add(tpConfig, BorderLayout.CENTER);

    final Document doc = Document.getInstance();

    // general panels
    if (doc.getProductFunctions().enableGeneralActionsSettingsLanguage().isVisible()
        && doc.getProductFunctions().enableGeneralActionsSettingsProtocol().isVisible()
        && doc.getProductFunctions().enableGeneralActionsSettingsSplashScreen().isVisible())
    {
      // The general tab appears only when all three settings are visible. It is disabled only when
      // none of them is editable; for example, editable language alone keeps it enabled.
      addCard(cardIndex, helpPathName + ".general", pGeneral.getView());
      if (!doc.getProductFunctions().enableGeneralActionsSettingsLanguage().isEditable()
          && !doc.getProductFunctions().enableGeneralActionsSettingsProtocol().isEditable()
          && !doc.getProductFunctions().enableGeneralActionsSettingsSplashScreen().isEditable())
      {
        tpConfig.setEnabledAt(cardIndex, false);
      }
      cardIndex++;
    }

    // Ablaufprozess
    if (doc.getProductFunctions().enableGeneralActionsSettingsSubsequentProcess().isVisible())
    {
      addCard(cardIndex, helpPathName + ".subsequentprocess2", pSubsequentProcess.getView());
      if (!doc.getProductFunctions().enableGeneralActionsSettingsSubsequentProcess().isEditable())
      {
        tpConfig.setEnabledAt(cardIndex, false);
      }
      cardIndex++;
    }

    // process specific panels
    final List<ProcessI> processes = doc.getProcessFactory().getProcesses();

    // Processes whose component list is null or whose licence is hidden add no tabs. Within a
    // process, a component with a null or hidden licence is skipped.
    for (final ProcessI process : processes)
    {
      final List<ProcessConfigComponent> configComponents = process.getConfigComponents();
      if (configComponents != null && process.getLicenceTyp().isVisible())
      {
        for (final ProcessConfigComponent configComp : configComponents)
        {
          if (configComp.getLicenceTyp() == null || !configComp.getLicenceTyp().isVisible())
          {
            continue;
          }
          // Loads stored values before the view is shown in its tab.
          configComp.load();
          addCard(cardIndex, configComp);
          if (!configComp.getLicenceTyp().isEditable())
          {
            tpConfig.setEnabledAt(cardIndex, false);
          }
          cardIndex++;
        }
      }
    }

    // network panel
    if (doc.getProductFunctions().enableGeneralActionsSettingsProxyserver().isVisible())
    {
      // Always the last tab, so cardIndex is not advanced afterwards.
      addCard(cardIndex, helpPathName + ".network", pNetwork.getView());
      if (!doc.getProductFunctions().enableGeneralActionsSettingsProxyserver().isEditable())
      {
        tpConfig.setEnabledAt(cardIndex, false);
      }
    }

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    tpConfig.addChangeListener(this);
  }

  private void addCard(final int cardIndex, final String componentName, final JComponent panel)
  {
    // The key is the localized title, the same string the change listener gets back from
    // getTitleAt.
    titleHelpMap.put(Messages.getString(componentName + ".title"), Messages.getString(componentName + ".helpcontext"));

    tpConfig.add(Messages.getString(componentName + ".title"), panel);
    tpConfig.setIconAt(cardIndex, ComponentUtils.getIcon(componentName));
  }

  /**
   * An exception thrown by the component while building its tab is logged with an empty message.
   * It does not stop the remaining tabs from being added.
   */
  private void addCard(final int cardIndex, final ProcessConfigComponent configComp)
  {
    try
    {
      if (configComp.getHelpContext() != null)
      {
        titleHelpMap.put(configComp.getTitle(), configComp.getHelpContext());
      }
      else
      {
        titleHelpMap.put(configComp.getTitle(), CONFIG_DEFAULT_HELP_TARGET);
      }
      tpConfig.add(configComp.getTitle(), configComp.getView());
      tpConfig.setIconAt(cardIndex, configComp.getIcon());
    }
    catch (Exception ex)
    {
      LOG.error("", ex);
    }
  }

  /**
   * Creates and returns a component containing the general settings panels.
   * 
   * @return the general panels as component
   */
  private javax.swing.JPanel createGeneralPanel()
  {
    pGeneral = new JPanelGeneral();
    // Seeds the panel from the stored protocol file, level and locale. save() reads the same
    // fields back.
    pGeneral.setProtocolFile(Config.getInstance().getProtocolFile());
    pGeneral.setProtocolLevel(Config.getInstance().getProtocolLevel());
    pGeneral.setLocale(Config.getInstance().getLocale());
    return pGeneral.getView();
  }

  /**
   * Creates and returns the component containing the subsequent process settings panels.
   * 
   * @return the subsequent process panels as component
   */
  private javax.swing.JPanel createSubsequentProcessPanel()
  {
    pSubsequentProcess = new JPanelSubsequentProcess();
    pSubsequentProcess.setSubsequentProcesses(Config.getInstance().getSubsequentProcessList());
    return pSubsequentProcess.getView();
  }

  /**
   * Creates the panel containing the proxy settings. Reads the settings from the config file and applies them to the panel.
   * 
   * @return the general panels for proxy server setup
   */
  private javax.swing.JPanel createNetworkPanel()
  {
    final Config config = Config.getInstance();
    pNetwork = new JPanelNetwork();
    final ProxyServer proxyServer = config.getProxyServer();
    pNetwork.setProxyHost(proxyServer.getProxyHost());
    pNetwork.setProxyPort(proxyServer.getProxyPortAsString());
    pNetwork.setProxyUser(proxyServer.getUsername());
    // The stored password is passed as a char array, matching the panel setter.
    pNetwork.setProxyPasswd(proxyServer.getPasswordAsArray());
    pNetwork.setAutoConfigUrl(proxyServer.getAutoConfigUrl());

    return pNetwork.getView();
  }

  /**
   * Creates the panel containing the buttons for save and cancel.
   * 
   * @return the button panels
   */
  private javax.swing.JPanel createButtonPanel()
  {
    javax.swing.JPanel btnPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    javax.swing.JPanel middleBtnPanel = new javax.swing.JPanel(new java.awt.GridLayout(1, 2));
    javax.swing.JPanel westBtnPanel = new javax.swing.JPanel();

    final Document doc = Document.getInstance();

    // Hilfe button

    JPanel arrows = new JPanel(new GridBagLayout());
    JButton help;

    // The help button is created only when the system property "signer.helppath" is non-empty. The
    // left cell is added either way and is empty otherwise.
    String helppath = System.getProperty("signer.helppath");
    if (helppath != null && !helppath.isEmpty())
    {
      help = new IconButton();
      help.setAction(doc.getActionFactory().createContextSensitiveHelpAction(""));
      arrows.add(help);
    }
    else
    {
      LOG.debug("signer.helppath erwartet URL zur 'doc'");
    }

    btnPanel.add(arrows);

    // When doc.isSaveConfig() is false, the ".temp" keys are used, for example "config.abort.temp"
    // instead of "config.abort".
    final CancelAction cancel = new CancelAction("config.abort" + (doc.isSaveConfig() ? "" : ".temp"), comp);
    final IconButton btnCancel = new IconButton();
    btnCancel.setAction(cancel);

    // WHEN_IN_FOCUSED_WINDOW needs a ComponentInputMap bound to the button. Escape then triggers
    // cancel from anywhere in the dialog, not only when the button has focus.
    ComponentInputMap inputMap = new ComponentInputMap(btnCancel);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");

    ActionMap actionMap = new ActionMapUIResource();
    actionMap.put("cancelAction", cancel);

    SwingUtilities.replaceUIActionMap(btnCancel, actionMap);
    SwingUtilities.replaceUIInputMap(btnCancel, JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);

    // A second map for WHEN_FOCUSED lets Space trigger cancel while the button itself has focus.
    inputMap = new ComponentInputMap(btnCancel);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "cancelAction");
    SwingUtilities.replaceUIInputMap(btnCancel, JComponent.WHEN_FOCUSED, inputMap);

    final SaveAction save = new SaveAction("button.save" + (doc.isSaveConfig() ? "" : ".temp"), comp);
    final IconButton btnSave = new IconButton();
    btnSave.setAction(save);

    // Ctrl+S triggers save from anywhere in the focused dialog. Space on the focused Save button
    // does the same below.
    inputMap = new ComponentInputMap(btnSave);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "saveAction");

    actionMap = new ActionMapUIResource();
    actionMap.put("saveAction", save);

    SwingUtilities.replaceUIActionMap(btnSave, actionMap);
    SwingUtilities.replaceUIInputMap(btnSave, JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);

    inputMap = new ComponentInputMap(btnSave);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "saveAction");
    SwingUtilities.replaceUIInputMap(btnSave, JComponent.WHEN_FOCUSED, inputMap);

    middleBtnPanel.add(btnSave);
    middleBtnPanel.add(btnCancel);

    buttonPanel.add(btnPanel);
    buttonPanel.add(middleBtnPanel);
    buttonPanel.add(westBtnPanel);
    buttonPanel.setBackground(SignerTheme.BOREUM_PETROL_MENU);
    buttonPanel.setOpaque(true);

    // Main dialog help:
    HelpAction.enableHelpKey(getRootPane(), CONFIG_DEFAULT_HELP_TARGET);
    return buttonPanel;
  }

  /**
   * Saves all changes of the config dialog into the according config properties using the Config class.
   * 
   */
  private void save()
  {
    LOG.trace("");
    final Config config = Config.getInstance();
    final List<ProcessI> processes = Document.getInstance().getProcessFactory().getProcesses();
    // Only components that are both visible and editable save. Each list is walked with the same
    // process filter init used.
    for (ProcessI process : processes)
    {
      final List<ProcessConfigComponent> configComponents = process.getConfigComponents();
      if (configComponents != null && process.getLicenceTyp().isVisible())
      {
        for (ProcessConfigComponent configComp : configComponents)
        {
          if (configComp.getLicenceTyp().isVisible() && configComp.getLicenceTyp().isEditable())
          {
            configComp.save();
          }
        }
      }
    }
    pSubsequentProcess.save();
    // Read from the process factory after the components above have saved.
    config.setProcessProperties(Document.getInstance().getProcessFactory().getProperties());
    config.setProtocolFile(pGeneral.getProtocolFile());
    config.setProtocolLevel(pGeneral.getProtocolLevel());
    // Debug mode is initialised only for a level other than none.
    if (!DebugLevel.none.equals(pGeneral.getProtocolLevel()))
    {
      config.initDebugMode();
    }
    config.setSubsequentProcessList(pSubsequentProcess.getSubsequentProcesses());
    ProxyServer ps = pNetwork.getProxyServer();
    // A proxy auto-config URL is evaluated against the validation server URL. If that server or
    // its URL is missing or empty, an error dialog is shown instead.
    if (pNetwork.getAutoConfigUrl() != null && !pNetwork.getAutoConfigUrl().isEmpty())
    {
      LOG.debug("proxy-auto-config: {}", pNetwork.getAutoConfigUrl());
      SignerValidationProcessor vp = SignerValidationProcessor.getInstance();
      if (vp.getServer() == null || vp.getServer().getUrl() == null || vp.getServer().getUrl().isEmpty())
      {
        String des = Messages.getString("dialog.error.pac.no_url.message");
        LOG.debug("show error : dialog.error.pac.no_url.message : {}", des);
        ErrorDialog.showDialog(this, "error.pac", des, null);
      }
      else
      {
        LOG.trace("evaluate url ... : {}", vp.getServer().getUrl());
        String error = ps.evalAutoConfigUrl(vp.getServer().getUrl());
        LOG.error("proxy-auto-config : evaluate url error : {}", error);
        // A non-null result from evalAutoConfigUrl is an error text. It is shown as the detail of
        // the error dialog.
        if (error != null)
        {
          LOG.debug("show error : dialog.error.pac.eval.message");
          ErrorDialog.showDialog(this, "error.pac", Messages.getString("dialog.error.pac.eval.message"), error);
        }
        LOG.trace("ValidationProcessor ProxyServer : {}", vp.getProxyConfiguration());
      }
    }

    // Stored whether or not the auto-config evaluation succeeded.
    config.setProxyServer(ps);

    // A locale equal to the JVM default is not written. For example, with a German default,
    // choosing German leaves the stored locale unchanged.
    if (pGeneral.getLocale() != null && !pGeneral.getLocale().equals(Locale.getDefault()))
    {
      config.setLocale(pGeneral.getLocale());
    }

    // Written last, after every field has been set on config.
    config.storeDefault();
  }

  @Override
  public void stateChanged(ChangeEvent evt)
  {
    // not needed right now
  }

  /**
   * Makes certain tab visible by tab title.
   * 
   * @param cardName
   *          name of tab
   */
  public void showPanel(String cardName)
  {
    // cardName is a message key compared with the localized tab titles. The first match is
    // selected; with no match, or before tpConfig exists, the selection stays as it was.
    if (tpConfig != null)
    {
      for (int i = 0; i < tpConfig.getTabCount(); i++)
      {

        String tabName = tpConfig.getTitleAt(i);
        if (tabName.equals(Messages.getString(cardName)))
        {
          tpConfig.setSelectedIndex(i);

          return;
        }
      }
    }
  }

  @Override
  public void keyPressed(KeyEvent keyEvent)
  {
    // Every key press from the tabbed content goes to the context-sensitive help action via
    // JComponentUtils.callAction.
    JComponentUtils.callAction(keyEvent, helpAction);
  }

  @Override
  public void keyReleased(KeyEvent keyEvent)
  {
    // not needed
  }

  @Override
  public void keyTyped(KeyEvent keyEvent)
  {
    // not needed
  }

}
