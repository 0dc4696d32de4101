/*
 * Builds the Swing panel for a step that chooses where output goes: the source's own folder, one
 * chosen folder, and optionally a local copy folder. The constructor creates the components, lays
 * them out, and only then registers the panel as a listener on the step. Changes in the step
 * arrive through stateChanged, which syncs the toggles and labels. User choices go through
 * ActionFactory actions back into setTargetFolder, setLocalCopyFolder and setSameAsSource, which
 * write to the step and to application properties. Licence entries under the step's licence key
 * plus "/targetfolder" or "/localcopyfolder" decide which sections are shown and enabled.
 */
package de.dalrefen.ecard.client.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.ActionFactory;
import de.dalrefen.ecard.client.action.SelectTargetFolderHandler;
import de.dalrefen.ecard.client.control.step.AbstractSelectTargetDir;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CuttingLabel;
import de.dalrefen.ecard.client.gui.view.component.DescriptionPanel;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.SkipStepHandler;
import de.dalrefen.ecard.client.gui.view.component.SkipStepPanel;
import de.dalrefen.ecard.client.gui.view.component.buttons.CurvedToggleIconButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GUI of target folder selection step
 *
 */
public abstract class AbstractSelectTargetDirView extends JPanel implements
        StepChangedListener, SelectTargetFolderHandler, SkipStepHandler {
    private static final Logger LOG = LogManager
            .getLogger(AbstractSelectTargetDirView.class);
    private static final long serialVersionUID = 1L;

    /**
     * Serves as both the button name and the action key for the special-folder toggle; the local
     * copy toggle's action is created with the same key.
     */
    private static final String ACTION_SELECTTARGETFOLDER = "action.selecttargetfolder";

    /**
     * The step controller that every handler method reads from and writes to; it is transient, so
     * Java serialization of the panel skips it.
     */
    protected transient AbstractSelectTargetDir step;

    protected CurvedToggleIconButton selectSameAsSourceButton;
    private CurvedToggleIconButton selectSpecialFolderButton;
    private CuttingLabel specialFolderLabel;

    private CurvedToggleIconButton selectLocalCopyFolderButton;
    private CurvedToggleIconButton deleteLocalCopyFolderButton;
    private CuttingLabel localCopyFolderLabel;

    private SkipStepPanel skipStepPanel;

    /**
     * Message key prefix built from the step name, for example "step." plus the name, then
     * ".folder" for the folder caption.
     */
    private final String componentKey;

    /**
     * The order matters: initGUI places and preselects the buttons that createComponents builds,
     * and it calls stateChanged. The listener is registered last so that no step event reaches the
     * panel before its fields exist.
     */
    protected AbstractSelectTargetDirView(
            AbstractSelectTargetDir selectTargetDirStep) {
        this.step = selectTargetDirStep;
        this.componentKey = "step." + step.getStepName();

        createComponents();
        initGUI();
        step.addStateChangeListener(this);
    }

    protected void createComponents() {
        // SelectTargetFolder-Button
        selectSpecialFolderButton =
                new CurvedToggleIconButton(ACTION_SELECTTARGETFOLDER);
        final ActionFactory actionFactory = Document.getInstance()
                .getActionFactory();
        selectSpecialFolderButton.setAction(actionFactory
                .createSelectTargetFolder(this, ACTION_SELECTTARGETFOLDER));

        // Tab and Shift+Tab would otherwise be used by the focus manager before any key listener
        // sees them; disabling traversal keys lets the adapter from createKeyAdapterFor handle
        // them.
        selectSpecialFolderButton.setFocusTraversalKeysEnabled(false);
        selectSpecialFolderButton
                .addKeyListener(createKeyAdapterFor(selectSpecialFolderButton));

        String mnemonic = Messages
                .getResource("action.selecttargetfolder.mnemonic");
        // The Alt shortcut uses the first character of the mnemonic resource, so that resource
        // must be non-empty or charAt(0) throws.
        KeyStroke ks = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
        // WHEN_IN_FOCUSED_WINDOW makes the Alt shortcut fire while any component in the window has
        // focus, not only the button itself.
        int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
        selectSpecialFolderButton.getInputMap(condition).put(ks,
                "selectNew");
        // The shortcut does not select directly. SelectSpecialFolderButtonAction records the
        // source on the step and then calls doClick, which runs the factory action installed on
        // the button.
        selectSpecialFolderButton.getActionMap().put("selectNew",
                new SelectSpecialFolderButtonAction());

        // SelectTargetFolderSameAsSource-Button
        selectSameAsSourceButton =
                new CurvedToggleIconButton(
                        "action.selecttargetfoldersameassource");
        selectSameAsSourceButton.setAction(actionFactory
                .createSelectTargetFolderSameAsSource(this,
                        "action.selecttargetfoldersameassource"));

        selectSameAsSourceButton.setFocusTraversalKeysEnabled(false);
        selectSameAsSourceButton.addKeyListener(createKeyAdapterFor(selectSameAsSourceButton));

        mnemonic = Messages
                .getResource("action.selecttargetfoldersameassource.mnemonic");
        KeyStroke ks2 = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
        selectSameAsSourceButton.getInputMap(condition)
                .put(ks2, "useSame");
        selectSameAsSourceButton.getActionMap().put("useSame",
                new SelectSameAsSourceButtonAction());

        // The group keeps the two target toggles mutually exclusive, so selecting one deselects
        // the other. The local copy toggles are not part of it.
        ButtonGroup targetFolderGroup = new ButtonGroup();
        targetFolderGroup.add(selectSpecialFolderButton);
        targetFolderGroup.add(selectSameAsSourceButton);

        final AccessibleJLabel folderLabel =
                new AccessibleJLabel(Messages.getString(componentKey + ".folder")
                        + "   ");
        folderLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        // Label for target folder
        specialFolderLabel = new CuttingLabel();
        specialFolderLabel.setCutMode(JComponentUtils.CutMode.MODE_MIDDLE);
        specialFolderLabel.setFocusable(false);

        // Button to select local save folder
        selectLocalCopyFolderButton = new CurvedToggleIconButton();

        selectLocalCopyFolderButton.setAction(actionFactory
                    .createSelectLocalCopyFolder(this,
                            ACTION_SELECTTARGETFOLDER));
        deleteLocalCopyFolderButton = new CurvedToggleIconButton();
        deleteLocalCopyFolderButton.setBorder(BorderFactory.
                createEmptyBorder(2, 2, 2, 2));
        ImageIcon imageIcon = IconScalingUtils.createMultiResIcon(
                "action.localcopy.icon");
        deleteLocalCopyFolderButton.setIcon(imageIcon);
        // Clearing the local copy folder resets the step value and the label through
        // setLocalCopyFolder(null), then deselects both local copy toggles.
        deleteLocalCopyFolderButton.addActionListener(e -> {
            setLocalCopyFolder(null);
            selectLocalCopyFolderButton.setSelected(false);
            deleteLocalCopyFolderButton.setSelected(false);
        });
        // Pressing Enter invokes every registered action listener directly with a null event. The
        // clearing lambda ignores its event, so it runs normally on this path.
        deleteLocalCopyFolderButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    ActionListener[] actionListeners =
                            deleteLocalCopyFolderButton.getActionListeners();
                    for (ActionListener actionListener :
                            actionListeners) {
                        actionListener.actionPerformed(null);
                    }
                }
            }
        });

        // Label for local target folder
        localCopyFolderLabel = new CuttingLabel();
        localCopyFolderLabel.setCutMode(JComponentUtils.CutMode.MODE_MIDDLE);
        localCopyFolderLabel.setFocusable(false);
    }

    /**
     * Places the description at the top, the folder sections in the middle and the skip panel at
     * the bottom. It then decides the initial selection and applies the step's licence look to the
     * whole panel.
     */
    protected void initGUI() {
        this.setLayout(new BorderLayout());

        final JPanel content = createContentPanel();

        DescriptionPanel descPanel =
                new DescriptionPanel("step" + "."
                        + step.getStepName().toString());

        this.add(descPanel, BorderLayout.NORTH);
        this.add(content, BorderLayout.CENTER);

        this.skipStepPanel = new SkipStepPanel(this);
        // The skip checkbox starts checked only when the step property isSaveAsStandardProperty
        // reads as true.
        this.skipStepPanel.getSkipStep().setSelected(isSaveAsStandardProperty());
        this.add(this.skipStepPanel, BorderLayout.SOUTH);

        LicenceTyp targetfolderLicenceTyp = Document.getInstance().getProductFunctions().
                getLicence(step.getLicenceTypKey() + "/targetfolder");
        // If the target folder licence may not be used in the process, the step's folder type is
        // cleared. stateChanged then only refreshes the skip panel and touches no folder state.
        if (!targetfolderLicenceTyp.useInProcess()) {
            step.setTargetFolderTyp(null);
        }
        // The variable is reused for the step's base licence, which is applied to the whole panel
        // at the end of this method.
        targetfolderLicenceTyp = Document.getInstance().getProductFunctions().
                getLicence(step.getLicenceTypKey());
        // The step property sets the preselection. A null value or "sameAsSourceFolder" selects
        // the same-as-source toggle, "oneSpecial" selects the special toggle, and any other value
        // leaves both unselected.
        String type = getTargetfolderType();
        if ((type == null) || TargetFolderType.sameAsSourceFolder.toString().
                equals(type)) {
            selectSameAsSourceButton.setSelected(true);
        } else if (TargetFolderType.oneSpecial.toString().equals(type)) {
            selectSpecialFolderButton.setSelected(true);
        }
        // Runs the null-event branch of stateChanged. It deselects the special toggle and blanks
        // the local copy label, then reapplies the step's current folder type.
        stateChanged(null);
        JComponentUtils.setLookByLicence(this, targetfolderLicenceTyp);
    }

    /**
     * Adds each section only if its licence is visible. The local copy section takes the centre
     * when the target section is hidden and the bottom otherwise, so the two never compete for the
     * centre. If neither is visible, the returned panel is empty.
     */
    protected JPanel createContentPanel() {
        final JPanel content = new JPanel();
        content.setLayout(new BorderLayout());

        final ProductFunctions productFunctions =
                Document.getInstance().getProductFunctions();
        if (productFunctions.getLicence(step.getLicenceTypKey() + "/targetfolder").isVisible()) {
            final GridBagPanel targetDirContent = createTargetDirContentPanel();
            targetDirContent.setBorder(ComponentUtils.createTitledCurvedBorderForTitle(Messages.getString("step.selecttargetfolder.description.header")));
            targetDirContent.setFocusable(true);

            content.add(targetDirContent, BorderLayout.CENTER);
        }

        if (productFunctions.getLicence(step.getLicenceTypKey() + "/localcopyfolder").isVisible()) {
            final GridBagPanel localCopyContent =
                    createLocalCopyContentPanel();
            localCopyContent.setBorder(ComponentUtils.createTitledCurvedBorderForTitle(Messages.getString("step.selecttargetfolder.localcopy.description.header")));

            if (!productFunctions.getLicence(step.getLicenceTypKey() + "/targetfolder").isVisible()) {
                content.add(localCopyContent, BorderLayout.CENTER);
            } else {
                content.add(localCopyContent, BorderLayout.SOUTH);
            }

            // A local copy section that is visible but not usable in the process still shows, with
            // both of its buttons disabled.
            if (!productFunctions.getLicence(step.getLicenceTypKey() + "/localcopyfolder").useInProcess()) {
                selectLocalCopyFolderButton.setEnabled(false);
                deleteLocalCopyFolderButton.setEnabled(false);
            }
        }

        return content;
    }

    /**
     * Sets the select toggle at column 1 and the clear toggle at column 3 of row 1, with the path
     * label in row 5 spanning columns 1 to 3. Each component is passed with the panel and
     * constraints to setLookByLicence under the local copy licence. Empty columns 0 and 2 and rows
     * 0, 2, 4 only get minimum sizes and act as spacing.
     */
    private GridBagPanel createLocalCopyContentPanel() {
        final GridBagPanel content = new GridBagPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        ProductFunctions productFunctions =
                Document.getInstance().getProductFunctions();
        JComponentUtils.setLookByLicence(selectLocalCopyFolderButton,
                productFunctions.getLicence(step.getLicenceTypKey() + "/localcopyfolder"),
                content, gbc);
        gbc.gridx = 3;
        JComponentUtils.setLookByLicence(deleteLocalCopyFolderButton,
                productFunctions.getLicence(step.getLicenceTypKey() + "/localcopyfolder"),
                content, gbc);
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        JComponentUtils.setLookByLicence(localCopyFolderLabel,
                productFunctions.getLicence(step.getLicenceTypKey() + "/localcopyfolder"),
                content, gbc);

        content.setColumnMinWidth(0, 50);
        content.setColumnMinWidth(2, 50);

        content.setRowMinHeight(0, 20);
        content.setRowMinHeight(2, 10);
        content.setRowMinHeight(4, 10);
        content.setRowMinHeight(5, 20);

        return content;
    }

    /**
     * Sets the same-as-source toggle at row 1, the special toggle at row 3 and the path label at
     * row 5, all in column 1. The 40-pixel minimum on row 2 separates the two toggles.
     */
    private GridBagPanel createTargetDirContentPanel() {
        final GridBagPanel content = new GridBagPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        ProductFunctions productFunctions =
                Document.getInstance().getProductFunctions();
        JComponentUtils.setLookByLicence(selectSameAsSourceButton,
                productFunctions.getLicence(step.getLicenceTypKey() + "/targetfolder"),
                content, gbc);
        gbc.gridy = 3;
        JComponentUtils.setLookByLicence(selectSpecialFolderButton,
                productFunctions.getLicence(step.getLicenceTypKey() + "/targetfolder"),
                content, gbc);
        gbc.gridy = 5;
        JComponentUtils.setLookByLicence(specialFolderLabel,
                productFunctions.getLicence(step.getLicenceTypKey() + "/targetfolder"),
                content, gbc);

        content.setColumnMinWidth(0, 50);
        content.setColumnMinWidth(2, 50);

        content.setRowMinHeight(0, 20);
        content.setRowMinHeight(2, 40);
        content.setRowMinHeight(4, 10);
        content.setRowMinHeight(5, 20);
        content.setRowMinHeight(7, 20);

        return content;
    }

    /**
     * Does nothing until the step has a form. With no folder type, only the skip panel is
     * refreshed. A real event re-reads the local copy folder from the step, while a null event
     * deselects the special toggle and blanks the local copy label. Then the folder type is
     * reapplied, and the skip panel is refreshed last on this path as well.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        if (step.getForm() == null) {
            return;
        }

        if (step.getTargetFolderTyp() == null) {
            LOG.debug("Kein TargetFolderTyp");
            skipStepPanel.stateChanged(null);
            return;
        }

        if (step.getTargetFolderTyp() != null) {
            if (event != null) {
                String localCopyTarget = step.getLocalCopyFolder();
                setLocalCopyFolder(localCopyTarget);
            } else {
                selectSpecialFolderButton.setSelected(false);
                localCopyFolderLabel.setText(null);
            }

            // For oneSpecial with a stored path, setTargetFolder re-selects the toggle and also
            // rewrites the last_folder property. With a null path, the special toggle stays
            // deselected.
            switch (step.getTargetFolderTyp()) {
            case oneSpecial:
                String target = step.getTargetFolder();
                if (target != null) {
                    setTargetFolder(target);
                }
                break;

            case sameAsSourceFolder:
                setSameAsSource();
                break;

            default:
                break;
            }
        }
        skipStepPanel.stateChanged(null);
    }

    // ----------------------------------
    // --- SelectTargetFolderHandler ---
    // ----------------------------------

    @Override
    public File getLastFolder() {
        final String userHome = System.getProperty("user.home");
        String lastUsedDir = step.getApplicationProperties().getProperty(
                "last_folder", null);

        if (lastUsedDir == null) {
            // kein existierender Pfad vorhanden
            lastUsedDir = userHome;
        }
        return new File(lastUsedDir);
    }

    @Override
    public File getLastLocalCopyFolder() {
        final String userHome = System.getProperty("user.home");
        String lastUsedDir = step.getApplicationProperties().getProperty(
                "last_localcopy_folder", null);

        if (lastUsedDir == null) {
            // kein existierender Pfad vorhanden
            lastUsedDir = userHome;
        }
        return new File(lastUsedDir);
    }

    @Override
    public void setTargetFolder(String targetFolderPath) {
        if (targetFolderPath != null) {
            step.setTargetFolderTyp(TargetFolderType.oneSpecial);
            step.setTargetFolder(targetFolderPath);
            step.setApplicationProperty("last_folder", targetFolderPath);
            selectSpecialFolderButton.setSelected(true);
            specialFolderLabel.setText(targetFolderPath);
            selectSpecialFolderButton.setToolTipText(MultiLineTooltips.
                    wrapToolTip(targetFolderPath, 80));
        } else {
            stateChanged(null);
            selectSpecialFolderButton.setToolTipText(null);
        }
    }

    @Override
    public void setLocalCopyFolder(String localCopyFolder) {
        if (localCopyFolder != null) {
            step.setLocalCopyFolder(localCopyFolder);
            step.setApplicationProperty("last_localcopy_folder",
                    localCopyFolder);
            localCopyFolderLabel.setText(localCopyFolder);
            localCopyFolderLabel.setFocusable(true);
        } else {
            step.setLocalCopyFolder(null);
            localCopyFolderLabel.setText(null);
            localCopyFolderLabel.setFocusable(false);
        }
    }

    @Override
    public void setSameAsSource() {
        step.setTargetFolderTyp(TargetFolderType.sameAsSourceFolder);
        step.setTargetFolder(null);
        specialFolderLabel.setText("");
        selectSameAsSourceButton.setSelected(true);
    }

    @Override
    public SkippableStep getSkippableStep() {
        return step;
    }

    @Override
    public boolean getSkipStep() {
        return step.skipStep();
    }

    @Override
    public void setSkipStep(boolean skip) {
        step.skipStep(skip);
    }

    @Override
    public boolean isStepComplete() {
        return step.isStateComplete();
    }

    /**
     * Keyboard shortcut path for the special toggle. The event source is stored on the step as the
     * last selected component, and setActive(false) clears it again.
     */
    private class SelectSpecialFolderButtonAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public SelectSpecialFolderButtonAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            step.setLastSelectedJComponent((JComponent) e
                    .getSource());
            selectSpecialFolderButton.doClick();
        }
    }

    private class SelectSameAsSourceButtonAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public SelectSameAsSourceButtonAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            step.setLastSelectedJComponent((JComponent) e
                    .getSource());
            selectSameAsSourceButton.doClick();
        }
    }

    /**
     * Left empty, so requestFocus calls on this panel itself move no focus.
     */
    @Override
    public void requestFocus() {
    }

    private boolean isSaveAsStandardProperty() {
        String standard = step.getStepProperty("isSaveAsStandardProperty");
        // Boolean.valueOf is true only for "true" in any letter case; a missing property or any
        // other text gives false.
        return Boolean.valueOf(standard);
    }

    @Override
    public void setActive(boolean active) {
        // Activation only logs the process and step name. Deactivation forgets the component
        // remembered by the shortcut actions.
        if (active) {
            LOG.debug("set active {} : {}", step.getParent().getProcessName(),
                    step.getStepName());
        } else {
            step.setLastSelectedJComponent(null);
        }
    }

    private String getTargetfolderType() {
        return step.getStepProperty("targetfolder.type");
    }

    /**
     * Replaces focus traversal for the two target toggles. Shift+Tab leaves backward from the
     * toggles' parent. Tab from same-as-source focuses the special toggle and passes focus on from
     * it, so focus lands on the component after it. Any arrow key moves focus to the other toggle
     * without changing the selection. Events that are already consumed are ignored.
     */
    private KeyListener createKeyAdapterFor(CurvedToggleIconButton button) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                if (keyEvent.isConsumed()) {
                    return;
                }
                switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_TAB:
                    if (keyEvent.isShiftDown()) {
                        button.getParent().transferFocusBackward();
                        keyEvent.consume();
                    } else {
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
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:
                    if (selectSameAsSourceButton.hasFocus()) {
                        selectSpecialFolderButton.requestFocus();
                        keyEvent.consume();
                    } else {
                        selectSameAsSourceButton.requestFocus();
                        keyEvent.consume();
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }
}
