/*
 * Builds the application's Swing menu bar, and decides which menus and items appear and which are
 * enabled from the visibility and editability flags of the ProductFunctions object. The
 * constructor stores the root pane, client view, product functions and action handler, and sets
 * the accessible text and focus handling. It then either adds the file, view, config and help
 * menus in that order, or, when the general menu is hidden, only binds the help action to a key on
 * the root pane. Items are backed by actions from the Document singleton's ActionFactory, and each
 * gets the change listener its action supplies. The language and font items queue their work with
 * SwingUtilities.invokeLater and rebuild the view through LocaleChanger, and the protocol actions
 * are kept in fields for callers to fetch later.
 */
package de.dalrefen.ecard.client;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.action.ActionFactory;
import de.dalrefen.ecard.client.action.ProcessAction;
import de.dalrefen.ecard.client.action.ProcessActionHandler;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.ClientView;
import de.dalrefen.ecard.client.gui.FontSize;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.ApplicationPolicy;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;

import java.awt.Cursor;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SignerMenuBar extends JMenuBar {

    private static final long serialVersionUID = 1L;
    /**
     * Loaded once, when the class is initialised, from a bundle named after this class; only
     * makeReadable reads it. A missing bundle makes getBundle throw MissingResourceException, so
     * the class cannot be used at all.
     */
    private static final ResourceBundle RES_BUNDLE = ResourceBundle.getBundle(SignerMenuBar.class.getName());
    /**
     * Assigned only in createConfigMenu when the protocol settings are visible, so it and
     * sendProtocolAction stay null when the config menu or the protocol entries are not built.
     */
    private AbstractSignerAction showProtocolAction;
    private AbstractSignerAction sendProtocolAction;
    private final ClientView clientView;
    /**
     * Marked transient, so Java serialization of this component skips this field and the action
     * handler; after deserialization both would be null.
     */
    private final transient ProductFunctions productFunctions;
    private final transient ProcessActionHandler actionHandler;
    private final JRootPane rootPane;

    /**
     *
     * @param rootPane  root pane
     * @param clientView client view
     * @param productFunctions   product functions
     * @param actionHandler process action handler
     */
    public SignerMenuBar(JRootPane rootPane, ClientView clientView, ProductFunctions productFunctions,
                         ProcessActionHandler actionHandler) {
        this.rootPane = rootPane;
        this.clientView = clientView;
        this.productFunctions = productFunctions;
        this.actionHandler = actionHandler;
        // Accessibility text, focus handling and the key listener are set up before any menu
        // exists; the key listener from ComponentUtils pairs with the focus listener added in
        // makeFocusable.
        makeReadable();
        makeFocusable();
        addKeyListener(ComponentUtils.createKeyListenerFor(this));

        // JMenuBar lays menus out in the order they are added, so file, view and config come left
        // to right; createConfigMenu may add nothing at all, and help goes through setHelpMenu.
        if (productFunctions.enableGeneralMenu().isVisible()) {
            createFileMenu();
            createViewMenu();
            createConfigMenu();
            createHelpMenu();
        } else {
            // With no menus, this keeps context help reachable by keystroke alone.
            createNoMenuActions();
        }
    }

    private void createNoMenuActions() {
        // Add a key handler for the help that works even if the menubar is hidden

        KeyStroke helpKeyStroke = KeyStroke.getKeyStroke(Messages.getString(
                "action.contextsinsitivehelp.key"));
        // WHEN_IN_FOCUSED_WINDOW makes the keystroke fire wherever focus is inside the window, not
        // only when the menu bar itself has focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(helpKeyStroke, "helpAction");
        rootPane.getActionMap().remove("helpAction");
        rootPane.getActionMap().put("helpAction", Document.getInstance().getActionFactory().getHelpAction());
    }

    private void createConfigMenu() {
        // Config menu
        if (productFunctions.enableGeneralActions().isVisible()) {
            Document documentInstance = Document.getInstance();
            final JMenu configMenu = new JMenu(Messages.getString("MenuName.config"));
            configMenu.setMnemonic(ComponentUtils.getMnemonic("MenuName.config"));
            configMenu.setToolTipText(Messages.getString("MenuName.config.tooltip"));

            // Visibility decides whether the item exists, editability whether it is enabled; an
            // item built from an Action follows that action's enabled property, so disabling the
            // action after adding the item greys the item too.
            if (productFunctions.enableGeneralActionsSettings()
                    .isVisible()) {
                final AbstractSignerAction configureAction = documentInstance.getActionFactory()
                        .getConfigureAction();
                final JMenuItem configItem = new JMenuItem(configureAction);
                configItem.addChangeListener(configureAction.createChangeListenerForMenuItem());
                configMenu.add(configItem);
                configureAction.setEnabled(productFunctions.enableGeneralActionsSettings()
                        .isEditable());
            }
            // This repeats the condition above, so the separator appears exactly when the settings
            // item was added.
            if (productFunctions.enableGeneralActionsSettings()
                    .isVisible()) {
                // Add separator
                configMenu.addSeparator();
            }
            // Actions without a common group
            if (!documentInstance.isSaveConfig()) {
                final AbstractSignerAction saveConfigAction =
                        documentInstance.getActionFactory().getSaveConfigFileAction();
                // JMenu.add(Action) builds the JMenuItem itself and returns it, so the listener
                // can still be attached.
                final JMenuItem saveConfigItem = configMenu.add(saveConfigAction);
                saveConfigItem.addChangeListener(saveConfigAction.createChangeListenerForMenuItem());
            }
            if (productFunctions.enableGeneralActionsImport()
                    .isVisible()
                    && documentInstance.isSaveConfig()) {
                final AbstractSignerAction importAction = documentInstance.getActionFactory()
                        .getImportConfigFileAction();
                final JMenuItem importItem = new JMenuItem(importAction);
                importItem.addChangeListener(importAction.createChangeListenerForMenuItem());
                configMenu.add(importItem);
                importAction.setEnabled(productFunctions.enableGeneralActionsImport()
                        .isEditable());
            }
            if (productFunctions.enableGeneralActionsExport()
                    .isVisible()) {
                final AbstractSignerAction exportAction =
                        documentInstance.getActionFactory().getExportConfigFileAction();
                final JMenuItem exportItem = new JMenuItem(exportAction);
                exportItem.addChangeListener(exportAction.createChangeListenerForMenuItem());
                configMenu.add(exportItem);
                exportAction.setEnabled(productFunctions.enableGeneralActionsExport()
                        .isEditable());
            }
            if (productFunctions.enableGeneralActionsReset()
                    .isVisible()
                    && documentInstance.isSaveConfig()) {
                final AbstractSignerAction resetAction = documentInstance.getActionFactory()
                        .getResetConfigFileAction();
                final JMenuItem resetItem = new JMenuItem(resetAction);
                resetItem.addChangeListener(resetAction.createChangeListenerForMenuItem());
                configMenu.add(resetItem);
                resetAction.setEnabled(productFunctions.enableGeneralActionsReset()
                        .isEditable());
            }
            // This condition matches the export, import and reset blocks, so the separator follows
            // whenever at least one of those items was added; a lone save item gets no separator
            // after it.
            if ((productFunctions.enableGeneralActionsExport()
                    .isVisible())
                    || ((productFunctions.enableGeneralActionsImport()
                          .isVisible() || productFunctions.enableGeneralActionsReset()
                          .isVisible()) && documentInstance.isSaveConfig())) {
                configMenu.addSeparator();
            }
            if (productFunctions.enableGeneralActionsSettingsProtocol()
                    .isVisible()) {
                final Config c = Config.getInstance();
                final DebugLevel pl = c.getProtocolLevel();
                // Both protocol items are enabled only when the protocol level is not none and the
                // flag is editable. Example: level none means both items are shown but disabled.
                boolean showProtocolActions = !pl.equals(DebugLevel.none);

                // Unlike the get...Action calls, these actions come from create methods, and the
                // results are kept in fields for getShowProtocolAction and getSendProtocolAction.
                showProtocolAction = documentInstance.getActionFactory()
                        .createShowProtocolAction(true);

                final JMenuItem showProtocolItem = new JMenuItem(showProtocolAction);
                showProtocolItem.addChangeListener(showProtocolAction.createChangeListenerForMenuItem());
                configMenu.add(showProtocolItem);
                showProtocolAction.setEnabled(
                        productFunctions.enableGeneralActionsSettingsProtocol()
                                .isEditable()
                        && showProtocolActions);

                sendProtocolAction = documentInstance.getActionFactory()
                        .createSendProtocolAction(true);
                final JMenuItem sendProtocolItem = new JMenuItem(sendProtocolAction);
                sendProtocolItem.addChangeListener(sendProtocolAction.createChangeListenerForMenuItem());
                configMenu.add(sendProtocolItem);
                sendProtocolAction.setEnabled(
                        productFunctions.enableGeneralActionsSettingsProtocol()
                                .isEditable()
                        && showProtocolActions);
            }
            add(configMenu);
        }
    }

    private void createHelpMenu() {
        // Help is always built once the general menu is visible; only the licence entry and its
        // separator depend on a flag.
        final ActionFactory actionFactory = Document.getInstance().getActionFactory();
        // Menu help
        final JMenu helpMenu = new JMenu(Messages.getString("MenuName.help"));
        helpMenu.setMnemonic(ComponentUtils.getMnemonic("MenuName.help"));

        final AbstractSignerAction helpAction = actionFactory.getHelpAction();
        final JMenuItem helpItem = new JMenuItem(helpAction);
        helpItem.addChangeListener(helpAction.createChangeListenerForMenuItem());
        helpMenu.add(helpItem);
        helpMenu.addSeparator();

        if (productFunctions.enableGeneralLicence().isVisible()) {
            final AbstractSignerAction licenceAction = actionFactory.getLicenceDialogAction();
            final JMenuItem licenceItem = new JMenuItem(licenceAction);
            licenceItem.addChangeListener(licenceAction.createChangeListenerForMenuItem());
            helpMenu.add(licenceItem);
            helpMenu.addSeparator();
        }

        final AbstractSignerAction infoAction = actionFactory.getInfoAction();
        final JMenuItem infoItem = new JMenuItem(infoAction);
        infoItem.addChangeListener(infoAction.createChangeListenerForMenuItem());
        helpMenu.add(infoItem);
        // setHelpMenu may be unsupported; then add the help menu as a normal menu
        try {
            // JMenuBar.setHelpMenu in standard Swing throws an Error rather than an Exception, so
            // catching Throwable is what lets the fallback run and add help as the last ordinary
            // menu.
            setHelpMenu(helpMenu);
        } catch (Throwable e) {
            add(helpMenu);
        }
    }

    private void createViewMenu() {
        final JMenu viewMenu = new JMenu(Messages.getString("MenuName.view"));
        viewMenu.setMnemonic(ComponentUtils.getMnemonic("MenuName.view"));

        // The view menu is added even when this flag is false, and then it has no items.
        if (productFunctions.enableGeneralActions().isVisible()) {
            // The language flag gates the language submenu, the font submenu and the separator
            // together.
            if (productFunctions.enableGeneralActionsSettingsLanguage()
                    .isVisible()) {
                // Add language menu
                createLanguageMenu(viewMenu);
                createFontMenu(viewMenu);
                viewMenu.addSeparator();
            }

            final AbstractSignerAction redisplayAction = Document.getInstance().getActionFactory()
                    .getRedisplayDialogsAction();
            final JMenuItem redisplayItem = viewMenu.add(redisplayAction);
            redisplayItem.addChangeListener(redisplayAction.createChangeListenerForMenuItem());
        }
        add(viewMenu);
    }

    private void createFileMenu() {
        final JMenu fileMenu = new JMenu(Messages.getString("MenuName.file"));
        fileMenu.setMnemonic(ComponentUtils.getMnemonic("MenuName.file"));
        fileMenu.setToolTipText(Messages.getResource("MenuName.file.tooltip"));

        // Fill menu fileMenu
        // Integrated WS
        if (!Document.getInstance().getProductFunctions().enableGeneralIntegratedWS()
                .isEditable()) {
            final List<ProcessI> processes = Document.getInstance().getProcessFactory()
                    .getProcesses();
            // This stays false unless at least one process item was added, so an empty process
            // section leaves no stray separator above Exit.
            boolean addSeparator = false;
            for (final ProcessI processI : processes) {
                if (processI.getLicenceTyp().isVisible() && processI.getProcessName().getProcessIndex() < 4
                        && !Document.getInstance().getApplicationPolicy().equals(ApplicationPolicy.hideAfterProcess)) {
                    addSeparator = true;
                    // The cast assumes createProcessAction returns a ProcessAction; any other type
                    // would throw ClassCastException here.
                    final ProcessAction processAction = (ProcessAction)Document
                            .getInstance().getActionFactory().createProcessAction(processI.getProcessName(),
                            actionHandler);
                    final JMenuItem processItem = new JMenuItem(processAction);
                    processItem.addChangeListener(processAction.createChangeListenerForMenuItem());
                    fileMenu.add(processItem);
                    // The enabled state is set on the item, not on the action; if the action's
                    // enabled property changes later, the item follows the action again.
                    processItem.setEnabled(processI.getLicenceTyp().isEditable());
                }
            }
            if (addSeparator) {
                // Add separator after process actions
                fileMenu.addSeparator();
            }
        }
        // Exit is added in every case and is always the last item of the file menu.
        final AbstractSignerAction exitAction = Document.getInstance().getActionFactory().getExitAction();
        final JMenuItem exitItem = new JMenuItem(exitAction);
        exitItem.addChangeListener(exitAction.createChangeListenerForMenuItem());
        fileMenu.add(exitItem);
        add(fileMenu);
    }

    /**
     * Callers pass the view menu here despite the parameter name; the submenu is appended to
     * whatever menu is given.
     */
    private void createLanguageMenu(JMenu configMenu) {
        // Language submenu
        final JMenu languageSubMenu = new JMenu(Messages.getString("config.dialog.language"));
        languageSubMenu.setMnemonic(ComponentUtils.getMnemonic("config.dialog.language"));
        // The JMenu overload of createChangeListener is chosen at compile time because the
        // argument is declared as a JMenu; it sets the default icon now and swaps in the rollover
        // icon while the submenu is open or armed.
        languageSubMenu.addChangeListener(createChangeListener(languageSubMenu, "config.dialog.language.icon",
                "config.dialog.language.rollover.icon"));
        // The ButtonGroup keeps at most one language item selected when the user clicks one.
        final ButtonGroup group = new ButtonGroup();
        // Each language name is shown in that language itself, whatever the current locale is.
        final JRadioButtonMenuItem germanLanguageItem = new JRadioButtonMenuItem(
                Locale.GERMAN.getDisplayLanguage(Locale.GERMAN));
        String key = Messages.getString("config.dialog.language.de.key");
        germanLanguageItem.setAccelerator(KeyStroke.getKeyStroke(key));
        germanLanguageItem.setIcon(IconScalingUtils.createMultiResIcon("config.dialog.language.de.icon"));
        final JRadioButtonMenuItem englishLanguageItem = new JRadioButtonMenuItem(
                Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH));
        key = Messages.getString("config.dialog.language.en.key");
        englishLanguageItem.setAccelerator(KeyStroke.getKeyStroke(key));
        englishLanguageItem.setIcon(IconScalingUtils.createMultiResIcon("config.dialog.language.en.icon"));
        // English is preselected only when the configured locale equals Locale.ENGLISH exactly;
        // any other locale, such as Locale.US with its country part or French, preselects German.
        if (Config.getInstance().getLocale().equals(Locale.ENGLISH)) {
            englishLanguageItem.setSelected(true);
            germanLanguageItem.setSelected(false);
        } else {
            germanLanguageItem.setSelected(true);
            englishLanguageItem.setSelected(false);
        }
        // This sets a JVM-wide system property from the current message bundle each time the menu
        // is built, so it reflects the locale in force at that moment.
        System.setProperty("helpset.file",
                Messages.getString("helpset.file"));

        // The listener only queues the work with invokeLater, so the locale change runs after the
        // current event has been handled. The wait cursor goes on the root pane, and afterwards
        // the root pane gets back the cursor read from clientView before the change.
        germanLanguageItem.addActionListener(e -> {
            final Runnable t = () -> {
                final Cursor defaultCursor = clientView.getCursor();
                rootPane.setCursor(Cursor
                        .getPredefinedCursor(Cursor.WAIT_CURSOR));

                germanLanguageItem.setSelected(true);
                englishLanguageItem.setSelected(false);
                LocaleChanger.getInstance().setLocale(Locale.GERMAN, true);
                rootPane.setCursor(defaultCursor);
            };
            SwingUtilities.invokeLater(t);
        });

        englishLanguageItem.addActionListener(e -> {
            final Runnable t = () -> {
                final Cursor defaultCursor = clientView.getCursor();
                rootPane.setCursor(Cursor
                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                germanLanguageItem.setSelected(false);
                englishLanguageItem.setSelected(true);
                LocaleChanger.getInstance().setLocale(Locale.ENGLISH, true);
                rootPane.setCursor(defaultCursor);
            };
            SwingUtilities.invokeLater(t);
        });

        group.add(germanLanguageItem);
        group.add(englishLanguageItem);
        languageSubMenu.add(germanLanguageItem);
        languageSubMenu.add(englishLanguageItem);
        configMenu.add(languageSubMenu);
        // The submenu stays visible but is greyed out when the language setting is visible and not
        // editable.
        languageSubMenu.setEnabled(productFunctions.enableGeneralActionsSettingsLanguage()
                .isEditable());

    }

    private void createFontMenu(JMenu configMenu) {
        final JMenu fontSubMenu = new JMenu(Messages.getString("action.font.text"));
        // Submenu icons are set here and swapped on rollover; the radio items below use the
        // JMenuItem overload, which reacts to arming only.
        fontSubMenu.addChangeListener(createChangeListener(fontSubMenu, "action.font.menu.icon", "action.font.menu.rollover.icon"));
        fontSubMenu.setMnemonic(ComponentUtils.getMnemonic("action.font.text"));

        final JRadioButtonMenuItem smallFontItem = new JRadioButtonMenuItem(
                Messages.getString("action.font.small.text"));
        smallFontItem.addChangeListener(createChangeListener(smallFontItem, "action.font.menu.small.icon", "action.font.menu.small.rollover.icon"));
        String key = Messages.getString("action.font.small.key");
        smallFontItem.setAccelerator(KeyStroke.getKeyStroke(key));
        smallFontItem.setToolTipText(Messages.getString("action.font.small.tooltip"));

        final JRadioButtonMenuItem normalFontItem = new JRadioButtonMenuItem(
                Messages.getString("action.font.normal.text"));
        normalFontItem.addChangeListener(createChangeListener(normalFontItem, "action.font.menu.normal.icon", "action.font.menu.normal.rollover.icon"));
        key = Messages.getString("action.font.normal.key");
        normalFontItem.setAccelerator(KeyStroke.getKeyStroke(key));
        normalFontItem.setToolTipText(Messages.getString("action.font.normal.tooltip"));
        final JRadioButtonMenuItem bigFontItem = new JRadioButtonMenuItem(
                Messages.getString("action.font.big.text"));
        bigFontItem.addChangeListener(createChangeListener(bigFontItem, "action.font.menu.big.icon", "action.font.menu.big.rollover.icon"));
        key = Messages.getString("action.font.big.key");
        bigFontItem.setAccelerator(KeyStroke.getKeyStroke(key));
        bigFontItem.setToolTipText(Messages.getString("action.font.big.tooltip"));
        // The initial selection follows the Document font size; NORMAL and any other value select
        // the normal item.
        switch (Document.getInstance().getFontSize()) {
            case BIG:
                bigFontItem.setSelected(true);
                break;
            case SMALL:
                smallFontItem.setSelected(true);
                break;
            case NORMAL:
            default:
                normalFontItem.setSelected(true);
        }
        smallFontItem.addActionListener(e -> {
            final Runnable t = () -> changeFont(FontSize.SMALL);
            SwingUtilities.invokeLater(t);
        });
        normalFontItem.addActionListener(e -> {
            final Runnable t = () -> {
                changeFont(FontSize.NORMAL);
                normalFontItem.setSelected(true);
            };
            SwingUtilities.invokeLater(t);
        });

        // changeFont rebuilds the view through LocaleChanger, and the item is then marked selected
        // again, which also deselects the other items in the group.
        bigFontItem.addActionListener(e -> {
            final Runnable t = () -> {
                changeFont(FontSize.BIG);
                bigFontItem.setSelected(true);
            };
            SwingUtilities.invokeLater(t);
        });

        final ButtonGroup group = new ButtonGroup();
        group.add(smallFontItem);
        group.add(normalFontItem);
        group.add(bigFontItem);
        fontSubMenu.add(smallFontItem);
        fontSubMenu.add(normalFontItem);
        fontSubMenu.add(bigFontItem);
        configMenu.add(fontSubMenu);
        // Unlike the language submenu, the font submenu is always enabled once the language flag
        // makes it visible.
        fontSubMenu.setEnabled(true);
    }

    /**
     * The steps run in order: store the new size in Document, put the theme into UIManager, then
     * rebuild the view with the unchanged configured locale so the new UIManager values can be
     * used. The wait cursor is set on clientView, and its earlier cursor is put back at the end.
     */
    private void changeFont(FontSize font) {
        // set wait cursor
        final Cursor defaultCursor = clientView.getCursor();
        clientView.setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));
        // set font
        Document.getInstance().setFontSize(font);
        GUIUtils.setSignerThemeInUIManager();
        // generate clientView
        LocaleChanger.getInstance().setLocale(Config.getInstance().getLocale(),
                true);
        // reset cursor
        clientView.setCursor(defaultCursor);
    }

    /**
     *
     * @return show protocol action
     */
    public Action getShowProtocolAction() {
        // Returns null when the protocol entries were not built; see createConfigMenu.
        return showProtocolAction;
    }

    /**
     *
     * @return send protocol action
     */
    public Action getSendProtocolAction() {
        return sendProtocolAction;
    }

    /**
     * Makes the menu bar reachable by keyboard focus, gives it an empty curved border and adds the
     * focus listener from ComponentUtils.
     */
    private void makeFocusable() {
        setFocusable(true);
        setBorder(CurvedBorder.EMPTY_BORDER);
        addFocusListener(ComponentUtils.createFocusListenerFor(this));
    }

    /**
     * One bundle text serves twice: wrapped by MultiLineTooltips for the tooltip, and unwrapped as
     * the accessible description.
     */
    private void makeReadable() {
        getAccessibleContext().setAccessibleName(
                RES_BUNDLE.getString("menubar.name"));
        final String tooltipText = RES_BUNDLE.getString("menubar.tooltiptext");
        this.setToolTipText(MultiLineTooltips.wrapToolTip(tooltipText));
        getAccessibleContext().setAccessibleDescription(tooltipText);
    }

    /**
     *
     * @param menuItem menu item
     * @param iconKey icon key
     * @param hoverIconKey   hover icon key
     * @return listener
     */
    public ChangeListener createChangeListener(JMenuItem menuItem, String iconKey, String hoverIconKey) {
        // Both icons are loaded once per call and captured by the returned listener, and the
        // default icon is applied straight away; the caller still has to register the listener on
        // the item.
        final ImageIcon icon = IconScalingUtils.createMultiResIcon(iconKey);
        menuItem.setIcon(icon);
        final ImageIcon hoverIcon = IconScalingUtils.createMultiResIcon(hoverIconKey);
        return (ChangeEvent changeEvent) -> {
            if (changeEvent.getSource() instanceof JMenuItem) {
                final JMenuItem item = (JMenuItem)changeEvent.getSource();
                // For a JMenuItem, armed means highlighted by the mouse or by keyboard navigation,
                // so the rollover icon shows only while it is highlighted.
                if (item.isArmed()) {
                    item.setIcon(hoverIcon);
                } else {
                    item.setIcon(icon);
                }
            }
        };
    }
    /**
     *
     * @param menu menu
     * @param iconKey icon key
     * @param hoverIconKey   hover icon key
     * @return change listener
     */
    public ChangeListener createChangeListener(JMenu menu, String iconKey, String hoverIconKey) {
        final ImageIcon icon = IconScalingUtils.createMultiResIcon(iconKey);
        menu.setIcon(icon);
        final ImageIcon hoverIcon = IconScalingUtils.createMultiResIcon(hoverIconKey);
        return (ChangeEvent changeEvent) -> {
            // The instanceof check makes events from any other source do nothing. The rollover
            // icon stays while the menu is selected, meaning its popup is open, or armed; the
            // default icon returns only when neither holds.
            if (changeEvent.getSource() instanceof JMenu) {
                final JMenu jmenu = (JMenu)changeEvent.getSource();
                if (!jmenu.isSelected() && !jmenu.isArmed()) {
                    jmenu.setIcon(icon);
                } else {
                    jmenu.setIcon(hoverIcon);
                }
            }
        };
    }
}
