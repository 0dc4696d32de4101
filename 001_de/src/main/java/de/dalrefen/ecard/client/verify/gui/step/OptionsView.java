/*
 * Builds the Swing panel for the options step of the verify process, where the user chooses
 * whether verification reports go next to the source files or into one chosen folder, may pick a
 * local copy folder, and sees whether a verify server is configured, with a link to configure the
 * provider. The constructor calls initGUI, which creates the components, lays them out according
 * to licence visibility, and then calls stateChanged(null) to copy the Options step's current
 * values into the widgets. Folder choices come back through setTargetFolder, setSameAsSource and
 * setLocalCopyFolder, which write to the step and remember the last folders in application
 * properties. A property change discards and rebuilds the whole panel.
 */
package de.dalrefen.ecard.client.verify.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.SelectTargetFolderHandler;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.CuttingLabel;
import de.dalrefen.ecard.client.gui.view.component.DescriptionPanel;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.SkipStepHandler;
import de.dalrefen.ecard.client.gui.view.component.SkipStepPanel;
import de.dalrefen.ecard.client.gui.view.component.buttons.CurvedToggleIconButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.LinkButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyConfig;
import de.dalrefen.ecard.client.verify.control.step.Options;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The fields hold the components that createComponents builds and that the layout methods,
 * stateChanged and the folder callbacks read and update later, so createComponents must run before
 * any of them.
 */
public class OptionsView extends JPanel
        implements StepChangedListener, ActionListener, SelectTargetFolderHandler,
        PropertyChangeListener, SkipStepHandler {

    /** The Logger. */
    private static final Logger LOG = LogManager.getLogger(OptionsView.class);

    /** Serial UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The associated step.
     */
    private final transient Options optionsStep;

    /** Label for verify online option. */
    private JLabel verifyOnline;

    /** Link button for verifyserver provider. */
    private LinkButton verifyserverProvider;

    /** Panel for verifyserver provider. */
    private JPanel verifyServerPanel;

    /** Error text for verifyserver provider. */
    private JLabel verifyServerError;

    /** Font for error text. */
    private Font errorFont;

    /**
     * Shares a ButtonGroup with selectSpecialFolderButton, so selecting one toggle deselects the
     * other.
     */
    private CurvedToggleIconButton selectSameAsSourceButton;

    private CurvedToggleIconButton selectSpecialFolderButton;

    /**
     * Shows the chosen report folder and is emptied by setSameAsSource.
     */
    private CuttingLabel specialFolderLabel;

    /**
     * Its action is built with the same resource key as the special folder action,
     * ACTION_SELECTTARGETFOLDER.
     */
    private CurvedToggleIconButton selectLocalCopyFolderButton;

    /**
     * Only clears the local copy choice; it has no action from the action factory, just the
     * listener added in createComponents.
     */
    private CurvedToggleIconButton deleteLocalCopyFolderButton;

    /**
     * Created in middle cut mode, so a long path keeps its start and end visible.
     */
    private CuttingLabel localCopyFolderLabel;

    /**
     * Prefix of every licence key used here, e.g. "process/verify/options/targetfolder" or
     * "process/verify/options/localcopyfolder".
     */
    private static final String PROCESS_VERIFY_OPTIONS = "process/verify/options";

    private static final String ACTION_SELECTTARGETFOLDER = "action.selecttargetfolder";

    /**
     * Creates a new option view.
     *
     * @param step the associated step
     */
    public OptionsView(Options step) {
        // Set before initGUI because createComponents and createContentPanel already read the
        // step.
        this.optionsStep = step;

        initGUI();
        // Registered only after the GUI exists, so a state change never reaches stateChanged
        // before its components are created.
        optionsStep.addStateChangeListener(this);
        LocaleChanger.getInstance().addObserver(this);
    }

    private void createComponents() {
        Document documentInstance = Document.getInstance();

        /*
         * build the component to choose target same as source
         */
        selectSameAsSourceButton = new CurvedToggleIconButton("action.selecttargetfoldersameassource");
        // Replaces the default Tab and arrow-key behaviour for this toggle; see
        // createKeyAdapterFor.
        selectSameAsSourceButton.addKeyListener(createKeyAdapterFor(selectSameAsSourceButton));
        selectSameAsSourceButton.setAction(
                documentInstance.getActionFactory()
                        .createSelectTargetFolderSameAsSource(this, "action.selecttargetfoldersameassource"));
        // bind alt + mnemonic to the button action
        String mnemonic = Messages.getResource("action.selecttargetfoldersameassource.mnemonic");
        // Only the first character of the mnemonic resource is used; a resource "S" yields the
        // stroke "alt S". An empty resource would make charAt throw.
        KeyStroke shortcut = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work while any component of the window has
        // focus, not only this button.
        selectSameAsSourceButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(shortcut, "useSame");
        // The "useSame" key maps the shortcut to the very action the button runs on a click.
        selectSameAsSourceButton.getActionMap().put("useSame", selectSameAsSourceButton.getAction());

        /*
         * build the component to choose target into specific folder
         */
        selectSpecialFolderButton = new CurvedToggleIconButton("action.selecttargetfolder");
        selectSpecialFolderButton.addKeyListener(createKeyAdapterFor(selectSpecialFolderButton));
        selectSpecialFolderButton.setAction(
                documentInstance.getActionFactory().createSelectTargetFolder(this, ACTION_SELECTTARGETFOLDER));
        // bind alt + mnemonic to the button action
        mnemonic = Messages.getResource("action.selecttargetfolder.mnemonic");
        shortcut = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
        selectSpecialFolderButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(shortcut, "useSpecial");
        selectSpecialFolderButton.getActionMap().put("useSpecial",
                                                     selectSpecialFolderButton.getAction());

        JLabel folderLabel = new JLabel(Messages.getString("step.options.folder") + "   "); //$NON-NLS-1$
        folderLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        specialFolderLabel = new CuttingLabel();
        specialFolderLabel.setFocusable(false);

        // Grouping the two target toggles keeps exactly one selected once setSelected has been
        // called below.
        ButtonGroup bg = new ButtonGroup();
        bg.add(selectSpecialFolderButton);
        bg.add(selectSameAsSourceButton);

        TargetFolderType initialType = optionsStep.getVerifyReportTargetFolderType();
        // A null type counts as same-as-source; every type except oneSpecial selects the
        // same-as-source toggle.
        switch (initialType == null ? TargetFolderType.sameAsSourceFolder : initialType) {
            case oneSpecial:
                bg.setSelected(selectSpecialFolderButton.getModel(), true);
                break;
            default:
                bg.setSelected(selectSameAsSourceButton.getModel(), true);
                break;
        }

        /*
         * build the verify server provider components and panel
         */

        verifyOnline = new JLabel(
                Messages.getString("step.options.methods.validate.online")); //$NON-NLS-1$
        // Made focusable so keyboard users can reach the text; the focus listener from
        // ComponentUtils is attached to the label itself.
        verifyOnline.setFocusable(true);
        verifyOnline.addFocusListener(
                ComponentUtils.createFocusListenerFor(verifyOnline));

        verifyserverProvider = new LinkButton(
                Messages.getString("step.options.methods.verificationprovider")); //$NON-NLS-1$
        verifyserverProvider.setMnemonic(
                Messages.getString("step.options.methods.verificationprovider.mnemonic").charAt(0)); //$NON-NLS-1$
        // Alt plus the link's mnemonic triggers ProviderConfigureAction from anywhere in the
        // focused window, in addition to the click listener added below.
        InputMap inputMap = verifyserverProvider.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(
                KeyStroke.getKeyStroke(verifyserverProvider.getMnemonic(), KeyEvent.ALT_DOWN_MASK),
                "providerConfigure");
        ActionMap actionMap = verifyserverProvider.getActionMap();
        actionMap.put("providerConfigure", new ProviderConfigureAction());
        verifyserverProvider.setToolTipText(
                Messages.getString("step.options.methods.verificationprovider.tooltip")); //$NON-NLS-1$
        verifyserverProvider.setBackground(Color.WHITE);
        verifyserverProvider.setFocusPainted(false);
        // A second, separate ProviderConfigureAction instance handles mouse clicks and Enter
        // presses on the link.
        verifyserverProvider.addActionListener(new ProviderConfigureAction());

        verifyServerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        verifyServerPanel.setBorder(CurvedBorder.EMPTY_BORDER);
        verifyServerPanel.add(verifyserverProvider);
        // The focus listener is created for the surrounding panel, not for the link, so focusing
        // the link affects the panel.
        verifyserverProvider.addFocusListener(
                ComponentUtils.createFocusListenerFor(verifyServerPanel));

        verifyserverProvider.addMouseListener(
                ComponentUtils.createMouseAdapterForLink(verifyserverProvider));

        verifyServerError = new JLabel();
        verifyServerError.setBorder(CurvedBorder.EMPTY_BORDER);
        verifyServerError.addFocusListener(
                ComponentUtils.createFocusListenerFor(verifyServerError));

        // The error font is taken from the look and feel's TitledBorder.font and kept in a field
        // so setVerifyServerErrorText can reapply it after a rebuild.
        errorFont = (Font) UIManager.get("TitledBorder.font");
        verifyServerError.setFont(errorFont);
        verifyServerError.setForeground(SignerTheme.COLOR_RED);
        // Starts with the ok text; stateChanged soon replaces it through setVerifyServerErrorText
        // according to the actual configuration.
        verifyServerError.setText(
                Messages.getString("step.options.verifyserver.ok"));

        /*
         * build the components for the local copy folder choice
         */

        selectLocalCopyFolderButton = new CurvedToggleIconButton();
        selectLocalCopyFolderButton.setAction(
                documentInstance.getActionFactory()
                        .createSelectLocalCopyFolder(this, ACTION_SELECTTARGETFOLDER));
        deleteLocalCopyFolderButton = new CurvedToggleIconButton();
        deleteLocalCopyFolderButton.setBorder(CurvedBorder.EMPTY_BORDER);
        ImageIcon imageIcon = IconScalingUtils.createMultiResIcon("action.localcopy.icon");
        deleteLocalCopyFolderButton.setIcon(imageIcon);
        // Clears the step value, the label and the toggle directly, because setLocalCopyFolder
        // ignores null and cannot be used to reset.
        deleteLocalCopyFolderButton.addActionListener(actionEvent -> {
                // reset the local copy folder selection
                optionsStep.setLocalCopyFolder(null);
                localCopyFolderLabel.setText(null);
                selectLocalCopyFolderButton.setSelected(false);
            });

        // Assigned after the lambda above refers to it; this works because the lambda only runs on
        // a later click.
        localCopyFolderLabel = new CuttingLabel();
        localCopyFolderLabel.setCutMode(JComponentUtils.CutMode.MODE_MIDDLE);
    }

    /**
     * Called from the constructor and again from propertyChange; the order matters because layout
     * needs the components and stateChanged needs both the components and the step.
     */
    protected void initGUI() {
        createComponents();

        setLayout(new BorderLayout());

        DescriptionPanel descPanel = new DescriptionPanel("verify.step.options");
        add(descPanel, BorderLayout.NORTH);

        JPanel content = createContentPanel();
        add(content, BorderLayout.CENTER);

        SkipStepPanel skipStepPanel = new SkipStepPanel(this);
        // The skip checkbox starts from the step's save-as-standard flag.
        skipStepPanel.getSkipStep().setSelected(optionsStep.isSaveAsStandard());

        add(skipStepPanel, BorderLayout.SOUTH);

        /*
         * activate only the licensed access methods for this step
         */

        ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
        LicenceTyp targetfolderLicence =
                productFunctions.getLicence(PROCESS_VERIFY_OPTIONS + "/" + "targetfolder");
        // Without a usable target folder licence the type is cleared, so the stateChanged call
        // below skips the target folder sync entirely.
        if (!targetfolderLicence.useInProcess()) {
            optionsStep.setVerifyReportTargetFolderType(null);
        }

        // Online verification is switched on for the step every time the GUI is built, regardless
        // of licence.
        optionsStep.setVerifyOnline(true);

        // A null event marks the initial sync: the special folder toggle and the local copy label
        // are reset before the saved type is applied.
        stateChanged(null);

        // Applies the step's overall licence look to the whole panel after the per-area licence
        // handling.
        JComponentUtils.setLookByLicence(this, optionsStep.getLicenceTyp());
    }

    /**
     * Assembles the methods panel, the target folder panel and the local copy panel into a
     * BorderLayout, adding each only if its licence is visible.
     */
    private JPanel createContentPanel() {
        /*
         * Create panel for providers
         */

        JPanel methodsPanel = new JPanel(new GridBagLayout());
        // The result of setTitledFocusableBorder is used from here on, so the returned panel is
        // the one that gets the grid cells.
        methodsPanel = ComponentUtils.setTitledFocusableBorder(
                methodsPanel, Messages.getString("config.dialog.step.options.methods.title"));

        // Grid layout of the methods panel: row 1 holds the online label in column 1 and the
        // provider link spanning columns 2 to 3; rows 2 and 3 hold the error text and the offline
        // hint, each spanning all three columns.
        int column = 1;
        int row = 1;
        Insets insetsLeft = new Insets(0, 15, 0, 0);
        methodsPanel
                .add(verifyOnline,
                     new GridBagConstraints(column, row, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, insetsLeft, 0, 0));
        column++;
        methodsPanel
                .add(verifyServerPanel,
                     new GridBagConstraints(column, row,
                                            2, 1,
                                            1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));

        column = 1;
        row++;

        methodsPanel
                .add(verifyServerError,
                     new GridBagConstraints(column, row, 3, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH, insetsLeft, 0, 0));

        row++;

        JLabel infoOffline =
                new JLabel(Messages.getString("step.options.methods.validate.offline")); //$NON-NLS-1$
        infoOffline.setFocusable(true);
        infoOffline.addFocusListener(
                ComponentUtils.createFocusListenerFor(infoOffline));

        methodsPanel
                .add(infoOffline,
                     new GridBagConstraints(column, row, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH, insetsLeft, 0, 0));

        // create the panel with target dir
        JPanel targetDirContent = createTargetDirContentPanel();
        // This border replaces the one createTargetDirContentPanel already set with the same key.
        targetDirContent.setBorder(ComponentUtils.createTitledCurvedBorder("step.options.targetdir"));
        targetDirContent.setFocusable(true);

        // create the local copy folder content
        JPanel localCopyContent = createLocalCopyContentPanel();
        localCopyContent.setBorder(
                ComponentUtils.createTitledCurvedBorderForTitle(Messages
                        .getString("step.selecttargetfolder.localcopy.description.header")));

        ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
        LicenceTyp onlineverifyLicence = productFunctions.getLicence(PROCESS_VERIFY_OPTIONS + "/onlineverify");
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());
        // The methods panel appears only with a visible online verify licence; without edit rights
        // the online label is still shown but disabled.
        if (onlineverifyLicence.isVisible()) {
            content.add(methodsPanel, BorderLayout.NORTH);
            verifyOnline.setEnabled(onlineverifyLicence.isEditable());
        }
        LicenceTyp targetfolderLicence = productFunctions.getLicence(PROCESS_VERIFY_OPTIONS + "/targetfolder");
        if (targetfolderLicence.isVisible()) {
            content.add(targetDirContent, BorderLayout.CENTER);
        }
        LicenceTyp localcopyfolderLicence = productFunctions.getLicence(PROCESS_VERIFY_OPTIONS + "/localcopyfolder");
        if (localcopyfolderLicence.isVisible()) {
            // The local copy panel takes SOUTH when the target folder panel occupies CENTER,
            // otherwise it takes CENTER itself, so it is never hidden behind another panel.
            content.add(localCopyContent, targetfolderLicence.isVisible() ? BorderLayout.SOUTH : BorderLayout.CENTER);
            // A licence that is visible but not usable in the process shows both local copy
            // buttons disabled.
            if (!localcopyfolderLicence.useInProcess()) {
                selectLocalCopyFolderButton.setEnabled(false);
                deleteLocalCopyFolderButton.setEnabled(false);
            }
        }
        return content;
    }

    /**
     * Places the select button at cell (1,1), the delete button at (3,1) and the folder label at
     * (1,5) spanning three columns; the minimum sizes on columns 0 and 2 and rows 0, 2, 4 and 5
     * act as spacing.
     */
    private GridBagPanel createLocalCopyContentPanel() {
        LicenceTyp localcopyfolderLicence =
                Document.getInstance().getProductFunctions().getLicence(PROCESS_VERIFY_OPTIONS + "/localcopyfolder");
        GridBagPanel content = new GridBagPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // set visible OR editable (NO editable comes from license!)

        JComponentUtils.setLookByLicence(selectLocalCopyFolderButton, localcopyfolderLicence, content, gbc);

        gbc.gridx = 3;
        JComponentUtils.setLookByLicence(deleteLocalCopyFolderButton, localcopyfolderLicence, content, gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        JComponentUtils.setLookByLicence(localCopyFolderLabel, localcopyfolderLicence, content, gbc);

        content.setColumnMinWidth(0, 50);
        content.setColumnMinWidth(2, 50);

        content.setRowMinHeight(0, 20);
        content.setRowMinHeight(2, 10);
        content.setRowMinHeight(4, 10);
        content.setRowMinHeight(5, 20);

        return content;
    }

    /**
     * Stacks the same-as-source toggle at (1,1), the special folder toggle at (1,3) and the folder
     * label at (1,5), with columns 0 and 3 and rows 0, 2, 4, 5 and 7 given minimum sizes as
     * spacing.
     */
    private GridBagPanel createTargetDirContentPanel() {
        GridBagPanel targetPanel = new GridBagPanel();
        targetPanel.setFocusable(true);
        targetPanel.setBorder(ComponentUtils.createTitledCurvedBorder("step.options.targetdir"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;

        // set visible OR editable (NO editable comes from license!)
        ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
        LicenceTyp targetfolderLicenceTyp = productFunctions.getLicence(PROCESS_VERIFY_OPTIONS + "/targetfolder");

        JComponentUtils.setLookByLicence(selectSameAsSourceButton, targetfolderLicenceTyp, targetPanel, gbc);

        gbc.gridy = 3;
        JComponentUtils.setLookByLicence(selectSpecialFolderButton, targetfolderLicenceTyp, targetPanel, gbc);

        gbc.gridy = 5;
        JComponentUtils.setLookByLicence(specialFolderLabel, targetfolderLicenceTyp, targetPanel, gbc);

        targetPanel.setColumnMinWidth(0, 50);
        targetPanel.setColumnMinWidth(3, 50);

        targetPanel.setRowMinHeight(0, 20);
        targetPanel.setRowMinHeight(2, 20);
        targetPanel.setRowMinHeight(4, 10);
        targetPanel.setRowMinHeight(5, 20);
        targetPanel.setRowMinHeight(7, 20);

        return targetPanel;
    }

    /**
     * Syncs the widgets from the step only when the step has a form and a report target type; the
     * verify server link and error text are refreshed in every case.
     */
    public void stateChanged(ChangeEvent event) {
        if (this.optionsStep.getForm() != null && this.optionsStep.getVerifyReportTargetFolderType() != null) {
            // A non-null event means a later change from the step; null means the initial call
            // from initGUI.
            if (null != event) {
                // On later calls the local copy folder is taken from the step; a null value clears
                // the label.
                String localCopyTarget = optionsStep.getLocalCopyFolder();
                // setLocalCopyFolder also writes the value back into the step and into the
                // last_localcopy_folder property.
                setLocalCopyFolder(localCopyTarget);
                if (localCopyTarget == null) {
                    localCopyFolderLabel.setText(null);
                }
            } else {
                // initial call, reset the selection
                selectSpecialFolderButton.setSelected(false);
                localCopyFolderLabel.setText(null);
            }
            // For oneSpecial the stored dir is turned into an absolute path, e.g. a relative
            // "reports" resolved against the working directory, and passed to setTargetFolder,
            // which stores that absolute form back into the step.
            switch (this.optionsStep.getVerifyReportTargetFolderType()) {
                case oneSpecial:
                    File target = new File(this.optionsStep.getVerifyReportTargetDir());
                    setTargetFolder(target.getAbsolutePath());
                    break;
                case sameAsSourceFolder:
                    setSameAsSource();
                    break;
                default:
                    // unknown not used
            }
        }

        // The provider link is re-enabled on every call, even if the licence look disabled it
        // earlier.
        verifyserverProvider.setEnabled(true);
        setVerifyServerErrorText();
    }

    /**
     * Reads isVerifyServerSet from the parent process config, which must be a VerifyConfig or the
     * cast fails.
     */
    private void setVerifyServerErrorText() {
        boolean isVerifyServerSet =
                ((VerifyConfig) this.optionsStep.getParent().getConfig())
                        .isVerifyServerSet();
        if (!isVerifyServerSet) {
            // When no server is set, the message becomes focusable so keyboard users reach the
            // error, and it gets the red error font again.
            verifyServerError.setFocusable(true);
            verifyServerError.setFont(errorFont);
            verifyServerError.setForeground(SignerTheme.COLOR_RED);
            verifyServerError.setText(
                    Messages.getString("step.options.verifyserver.error"));
        } else {
            // The ok branch only changes focusability and text; font and colour stay as they were
            // already set on the label.
            verifyServerError.setFocusable(false);
            verifyServerError.setText(
                    Messages.getString("step.options.verifyserver.ok"));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // do nothing
    }

    /**
     * Start folder for choosing the report target: the stored last_folder property, or the user's
     * home directory when none is stored.
     */
    public File getLastFolder() {
        String userHome = System.getProperty("user.home");
        String lastUsedDir = this.optionsStep.getApplicationProperties().getProperty(
                "last_folder",
                null);
        if (lastUsedDir == null) {
            lastUsedDir = userHome;
        }
        return new File(lastUsedDir);
    }

    /**
     * An empty target dir together with the sameAsSourceFolder type means that reports are placed
     * next to each source file.
     */
    public void setSameAsSource() {
        optionsStep.setVerifyReportTargetFolderType(TargetFolderType.sameAsSourceFolder);
        optionsStep.setVerifyReportTargetDir(""); // empty for reference using source
        specialFolderLabel.setText("");
        // Selecting this toggle deselects the special folder toggle through their shared
        // ButtonGroup.
        selectSameAsSourceButton.setSelected(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Rebuilds everything from scratch: initGUI creates new components and calls
        // stateChanged(null) again, while the listeners added in the constructor stay registered
        // and are not added twice.
        removeAll();
        initGUI();
        // revalidate makes Swing lay out the freshly added components.
        revalidate();
    }

    public SkippableStep getSkippableStep() {
        return optionsStep;
    }

    public boolean getSkipStep() {
        return optionsStep.skipStep();
    }

    public void setSkipStep(boolean skip) {
        optionsStep.skipStep(skip);
    }

    public boolean isStepComplete() {
        return optionsStep.isStateComplete();
    }

    /**
     * Activation only logs the step name; deactivation does nothing.
     */
    public void setActive(boolean active) {
        if (active) {
            LOG.debug("set active: {}", optionsStep.getStepName()); //$NON-NLS-1$
        }
    }

    /**
     * A null dir, for instance from a cancelled chooser, leaves everything unchanged; otherwise
     * type, dir, label, toggle, tooltip and the last_folder property are all updated together.
     */
    public void setTargetFolder(String targetDir) {
        if (targetDir != null) {
            optionsStep.setVerifyReportTargetFolderType(TargetFolderType.oneSpecial);
            optionsStep.setVerifyReportTargetDir(targetDir);
            specialFolderLabel.setText(targetDir);
            selectSpecialFolderButton.setSelected(true);
            selectSpecialFolderButton.setToolTipText(MultiLineTooltips.wrapToolTip(targetDir, 80));
            optionsStep.setApplicationProperty("last_folder", targetDir);
        }
    }

    /**
     * Null is ignored; to clear the choice the delete button resets step and label directly.
     */
    public void setLocalCopyFolder(String localCopyDir) {
        if (localCopyDir != null) {
            optionsStep.setLocalCopyFolder(localCopyDir);
            optionsStep.setApplicationProperty("last_localcopy_folder", localCopyDir);
            localCopyFolderLabel.setText(localCopyDir);
        }
    }

    /**
     * Start folder for choosing the local copy folder: the stored last_localcopy_folder property,
     * or the user's home directory when none is stored.
     */
    public File getLastLocalCopyFolder() {
        String userHome = System.getProperty("user.home");
        String lastUsedDir = optionsStep.getApplicationProperties().getProperty(
                "last_localcopy_folder",
                null);
        if (lastUsedDir == null) {
            lastUsedDir = userHome;
        }
        return new File(lastUsedDir);
    }

    /**
     * Turning off focus traversal keys lets Tab reach keyPressed; the adapter then moves focus
     * itself and consumes the event.
     */
    private KeyListener createKeyAdapterFor(CurvedToggleIconButton button) {
                button.setFocusTraversalKeysEnabled(false);

                return new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent keyEvent) {
                        if (keyEvent.isConsumed()) {
                            return;
                        }
                        switch (keyEvent.getKeyCode()) {
                            case KeyEvent.VK_TAB:
                                // Shift+Tab leaves the whole group by moving focus backward from
                                // the button's parent.
                                if (keyEvent.isShiftDown()) {
                                    button.getParent().transferFocusBackward();
                                    keyEvent.consume();
                                } else {
                                    // Tab from the same-as-source toggle first focuses the special
                                    // folder toggle and then moves past it, so one Tab leaves the
                                    // pair of toggles.
                                    if (selectSameAsSourceButton.hasFocus()) {
                                        selectSpecialFolderButton.requestFocus();
                                        selectSpecialFolderButton.transferFocus();
                                        keyEvent.consume();
                                    } else {
                                        button.transferFocus();
                                        keyEvent.consume();
                                    }
                                }
                                break;
                            // Arrow keys only move focus between the two target toggles; they
                            // never change which toggle is selected.
                            case KeyEvent.VK_UP:
                            case KeyEvent.VK_DOWN:
                            case KeyEvent.VK_RIGHT:
                            case KeyEvent.VK_LEFT:
                                if (selectSameAsSourceButton.hasFocus()) {
                                    selectSpecialFolderButton.requestFocus();
                                    keyEvent.consume();
                                } else {
                                    selectSameAsSourceButton.requestFocus();
                                    keyEvent.consume();
                                }
                                break;
                            default:
                        }

                    }
                };
            }

    /**
     * Forwards provider configuration to the shared configure action from the action factory,
     * replacing the event source with the parent process name so that action receives the process
     * instead of the link component.
     */
    private class ProviderConfigureAction extends AbstractAction {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            actionEvent.setSource(optionsStep.getParent().getProcessName());
            Document.getInstance().getActionFactory().getConfigureAction().actionPerformed(actionEvent);
        }
    }
}
