package de.dalrefen.ecard.client.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.control.step.ProgressEvent;
import de.dalrefen.ecard.client.control.step.ProgressListener;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.view.OrderedFocusTraversalPolicy;
import de.dalrefen.ecard.client.gui.view.component.DescriptionPanel;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.gui.view.component.table.workingresult.WorkingResultTableFactory;
import de.dalrefen.ecard.client.gui.view.component.table.workingresult.WorkingResultTableI;
import de.dalrefen.ecard.client.gui.view.component.table.workingresult.WorkingResultTableModelI;
import de.dalrefen.ecard.client.gui.view.component.table.workingresult.WorkingResultTableMouseListenerFactory;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.ConfigListener;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.ProcessSubsequentProcess;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base panel for one working step. It refreshes its result table on step state and progress events
 * and rebuilds the subsequent process choice when the configuration changes.
 */
public abstract class WorkingStepView extends JPanel implements
        StepChangedListener, ProgressListener, ConfigListener, PropertyChangeListener {
    private static final Logger LOG = LogManager.getLogger(WorkingStepView.class);

    private static final long serialVersionUID = 7824048116595091494L;
    /**
     * WorkingStep associated with this view.
     */
    protected transient WorkingStep lastStep;
    protected JComboBox<SubsequentProcess> subsequentProcessCombobox;
    /**
     * Panel containing the header (title and description) of the view.
     */
    protected DescriptionPanel descriptionPanel;
    /**
     * Model of the table showing the
     * {@link WorkingResult WorkingResults} of {@link #lastStep} in their current state.
     */
    protected transient WorkingResultTableModelI resultsTableModel;

    protected transient WorkingResultTableI resultsTable;

    protected transient OrderedFocusTraversalPolicy focusTraversalPolicy;
    /**
     * Panel showing the title and model of the subsequent process choice.
     */
    protected JPanel subsequentProcessPanel;
    /**
     * JPanel containing the working step specific views. If
     * {@link #WorkingStepView(WorkingStep, JPanel) content} is null,
     * stepContentPanel is set to the WorkingStepView JPanel instance in this
     * class.
     */
    protected JPanel stepContentPanel;
    private IconButton runSubsequentProcessButton;
    /**
     * If false, {@link #resultsTable} will not be
     * shown.
     */
    private final boolean showResultTable;

    protected WorkingStepView(WorkingStep workingStep) {
        this(workingStep, null);
    }

    /**
     * Creates a working step view for the given working step.
     *
     * @param workingStep
     *            The working step which has this view.
     * @param content
     *            If null, this view itself is used as content panel.
     * @param showResultTable
     *            If false, WorkingStepView will not show the resultsTable.
     */
    protected WorkingStepView(WorkingStep workingStep, JPanel content,
            boolean showResultTable) {
        super();
        this.showResultTable = showResultTable;
        lastStep = workingStep;
        if (content != null) {
            stepContentPanel = new JPanel();
        } else {
            stepContentPanel = this;
        }
        // initGUI ends with stateChanged(null), so the table and combo box are filled before any
        // listener is registered.
        initGUI(stepContentPanel);
        lastStep.addStateChangeListener(this);
        lastStep.addProgressListener(this);
        Config.getInstance().addListener(this);
        LocaleChanger.getInstance().addObserver(this);
    }

    protected WorkingStepView(WorkingStep workingStep, JPanel content) {
        this(workingStep, content, true);
    }

    /**
     * Returns the list of results from the given working step
     *
     * @return The list of results
     */
    public List<WorkingResult> returnWorkingResultList() {
        return lastStep.getWorkingResults();
    }

    /**
     * Runs the working step with the currently selected subsequent process.
     *
     * @return always true.
     */
    public boolean startProcess() {
        LOG.trace("");
        boolean successful = true;

        SubsequentProcess process = null;
        Object obj = subsequentProcessCombobox.getSelectedItem();
        if (obj instanceof SubsequentProcess) {
            if (obj instanceof ProcessSubsequentProcess
                    && ((ProcessSubsequentProcess) obj).getProcessName().equals(RootProcessName.getInstance())) {
                LOG.trace("none subsequent Prozess");
            } else {
                process = (SubsequentProcess) obj;
                LOG.debug("subsequent Prozess : {}", process);
            }
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        LOG.info("FrameworkState : {} -> processing", Document
                .getInstance().getCurrentFrameworkState());
        Document.getInstance().setCurrentFrameworkState(
                FrameworkStatus.FrameworkState.processing);
        lastStep.run(process);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // After a run the button stays disabled until the combo box selection changes again.
        runSubsequentProcessButton.setEnabled(false);
        LOG.trace("successful : {}", successful);
        return successful;
    }

    protected void initGUI(JPanel contentPanel) {
        contentPanel.setLayout(new BorderLayout());

        // ---Set and Add the descriptionPanelPanel of the entire Panel
        descriptionPanel = new DescriptionPanel("step."
                + lastStep.getStepName().toString());

        // ---initiate the subsequentProcessPanel
        subsequentProcessPanel = new JPanel();
        subsequentProcessPanel.setLayout(new GridBagLayout());

        contentPanel.add(descriptionPanel, BorderLayout.PAGE_START);

        runSubsequentProcessButton = new IconButton("action.run.process");
        // Disabled until the item listener sees a selection other than the root process.
        runSubsequentProcessButton.setEnabled(false);
        runSubsequentProcessButton.addActionListener(e -> {
            lastStep.callSubsequentProcess((SubsequentProcess) subsequentProcessCombobox.getSelectedItem());
        });

        // add label in front of subsequent process combobox. Most noticeably this
        // address the issue that the combobox cannot get the accessibilit name from its
        // parent panel
        AccessibleJLabel subsequentProcessLabel = new AccessibleJLabel(
                Messages.getString(
                        "step." + lastStep.getStepName().toString() + ".usesubsequentprocess"));
        subsequentProcessCombobox = new JComboBox<>();
        subsequentProcessLabel.setLabelFor(subsequentProcessCombobox);
        initSubsequentCombo();
        LicenceTyp subsequentProcessLT = Document.getInstance().getProductFunctions()
                .enableGeneralActionsSettingsSubsequentProcess();

        // the subsequent process choice is only shown depending on the product functions
        if (subsequentProcessLT.isVisible() && Document.getInstance().isSaveConfig()) {
            if (!subsequentProcessLT.isEditable()) {
                subsequentProcessCombobox.setEnabled(false);
                runSubsequentProcessButton.setEnabled(false);
            }

            Insets insets = new Insets(0, 0, 0, 0);
            subsequentProcessPanel.add(subsequentProcessLabel,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            insets, 0, 0));
            subsequentProcessPanel.add(subsequentProcessCombobox,
                    new GridBagConstraints(0, 1, 4, 1, 4, 1,
                            GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, insets, 0, 0));
            subsequentProcessPanel.add(runSubsequentProcessButton,
                    new GridBagConstraints(4, 1, 1, 1, 1, 1,
                            GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, insets, 0, 0));

        }
        // The ItemListener enables the run button depending on the chosen
        // subsequentProcess and passes the choice to the working step
        subsequentProcessCombobox.addItemListener(e -> {

            Object obj = subsequentProcessCombobox.getSelectedItem();
            if (obj instanceof SubsequentProcess) {
                if (obj instanceof ProcessSubsequentProcess
                        && ((ProcessSubsequentProcess) obj).getProcessName().equals(RootProcessName.getInstance())) {

                    runSubsequentProcessButton.setEnabled(false);
                } else {
                    // Running needs an editable licence and a working list without errors. The
                    // root process entry never enables the button.
                    runSubsequentProcessButton.setEnabled(Document.getInstance().getProductFunctions()
                            .enableGeneralActionsSettingsSubsequentProcess().isEditable() && !lastStep.workingListContainError());
                }

                lastStep.setSubsequentProcess((SubsequentProcess) obj);
            }
        });

        // Adding the subsequentprocesspanel to the content panel
        contentPanel.add(subsequentProcessPanel, BorderLayout.SOUTH);

        // scrollpane for resultsTable
        this.resultsTable = WorkingResultTableFactory.createWorkingResultTable(lastStep.getParent());
        this.resultsTableModel = (WorkingResultTableModelI) resultsTable
                .getModel();
        resultsTable.setModel(resultsTableModel);
        ((JTable) resultsTable).addMouseListener(WorkingResultTableMouseListenerFactory.createWorkingResultTableMouseListener(this,
        		lastStep.getParent().getProcessName()));
        JScrollPane scrollPane = new JScrollPane((JTable) resultsTable);
        String mnemonic = Messages.getResource("view.step.selectfiles.list.header.mnemonic");
        // Only the first character of the mnemonic resource is used, so that resource must not be
        // empty. Alt plus that character moves focus to the table.
        KeyStroke ks = KeyStroke.getKeyStroke("alt " + mnemonic.charAt(0));
        scrollPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "selectTable");
        scrollPane.getActionMap().put("selectTable", new SetFocusOnTableAction());
        // The alt binding only takes effect when the scroll pane is part of the window, so it is
        // inactive while the table is hidden.
        if (showResultTable) {
            // Adding the ResultTable to the panel
            contentPanel.add(scrollPane, BorderLayout.CENTER);
        }
        stateChanged(null);
    }

    /**
     * Initialize the combobox on a valid value
     */
    private void initSubsequentCombo() {
        // On configChanged the item listener is already registered, so clearing and refilling
        // pushes selections to the step. The rebuild ends on the step's default, not on the
        // previous choice.
        subsequentProcessCombobox.removeAllItems();
        subsequentProcessCombobox.setRenderer(new SubseqentProcessCellRenderer());
        List<SubsequentProcess> subsequentProcessList = Config.getInstance().getSubsequentProcessList();
        if (subsequentProcessList != null) {

            for (SubsequentProcess process : subsequentProcessList) {
                // A process must not offer itself as its own subsequent
                // process, so the process this step belongs to is skipped.
                if (process instanceof ProcessSubsequentProcess
                        && ((ProcessSubsequentProcess) process).getProcessName().equals(lastStep.getParent().getProcessName())) {
                    continue;
                }
                subsequentProcessCombobox.addItem(process);
            }
        }
        // set the combo box to the default subsequent process
        // retrieved from the working step
        Object defaultSubsequentProcess = lastStep.getDefaultSubsequentProcess();
        // Matched with equals against the entries. A default that is not in the list leaves the
        // first added entry selected.
        if (defaultSubsequentProcess != null) {
            subsequentProcessCombobox
                    .setSelectedItem(defaultSubsequentProcess);
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        LOG.trace("");
        updateWorkingResultTable();
        subsequentProcessCombobox.setSelectedItem(
                getWorkingStep().getSubsequentProcess());

    }

    private void updateWorkingResultTable() {
        // Results are read when the task runs, not when it is queued, so several queued refreshes
        // all show the latest state.
        SwingUtilities.invokeLater(() -> {
            List<WorkingResult> workingResults = lastStep.getWorkingResults();
            resultsTableModel.setDataVector(workingResults.toArray(new WorkingResult[0]));
            resultsTable.setColumnWidth();
        });
    }

    @Override
    public void handleProgressEvent(ProgressEvent event) {
        updateWorkingResultTable();
    }

    @Override
    public void configChanged() {
        initSubsequentCombo();
    }

    /**
     * row is a model row index, and column 0 of that row holds the WorkingResult. Marking the file
     * seen can fail, in which case the error is reported and the view is still refreshed.
     */
    public void refreshTable(int row) {
        WorkingResultTableModelI model = (WorkingResultTableModelI) resultsTable
                .getModel();
        @SuppressWarnings("unchecked")
        Vector<WorkingResult> data = (Vector<WorkingResult>) model
                .getDataVector().get(row);
        WorkingResult result = data.get(0);
        if (result.getProcessFile() != null) {
            try {
                result.getProcessFile().setSeen(true);
            } catch (SignerException e) {
                Document.getInstance().reportError(e, false);

            }
        }
        stateChanged(null);
    }

    @Override
    public void setActive(boolean active) {
        LOG.trace("");
        if (active) {

            SwingUtilities.invokeLater(() -> {
                // focusTraversalPolicy is only set by subclasses. Without it, activation does not
                // move focus.
                if (focusTraversalPolicy != null) {
                    Component comp = focusTraversalPolicy.getDefaultComponent(this);
                    if (comp != null) {
                        comp.requestFocusInWindow();
                    }
                }
            });

        }
    }

    private class SetFocusOnTableAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent event) {
            ((JTable) resultsTable).requestFocusInWindow();
        }
    }

    public WorkingStep getWorkingStep() {
        return lastStep;
    }
}
