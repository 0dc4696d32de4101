/*
 * Resets the stored settings of one process to their defaults and restarts that process with the
 * reset form if it is the active one. The properties node of each of the process's steps is
 * cleared, the process properties are written back through the process factory, and the process
 * form is then set to its defaults. The framework state is switched to initializing for the whole
 * reset. The previous state is restored in a finally block, so a failure midway still leaves it in
 * place.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessFactory;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepI;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

public class AbstractResetSettingsAction extends AbstractSignerAction {
    private static final String ACTION_NAME_PREFIX_KEY = "action.reset.";
    private static final String ACTION_NAME_POSTFIX_KEY = "settings";
    private final transient ProcessName process;
    private static final long serialVersionUID = 3471982482712100475L;

    private boolean verbose = false;

    public AbstractResetSettingsAction(Component parent, ProcessName process) {
        // The key is built as prefix + process name + postfix; for example, a process named "sign"
        // gives "action.reset.signsettings".
        super(ACTION_NAME_PREFIX_KEY + process.getName() + ACTION_NAME_POSTFIX_KEY, parent);
        this.process = process;
        setKeyAndIcon(true);
    }

    public AbstractResetSettingsAction(Component parent, ProcessName process, boolean verbose) {
        this(parent, process);
        // When verbose is false, reset shows an information dialog after the settings are cleared;
        // when it is true, no dialog is shown.
        this.verbose = verbose;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        reset();
    }

    public void reset() {
        final Document documentInstance = Document.getInstance();
        // Saved before switching to initializing so that the finally block can put it back.
        FrameworkStatus.FrameworkState currentFrameworkState = documentInstance.getCurrentFrameworkState();
        try {
            LOG.info("FrameworkState : {} -> initializing ", Document.getInstance().getCurrentFrameworkState());
            documentInstance.setCurrentFrameworkState(FrameworkStatus.FrameworkState.initializing);

            final ProcessFactory processFactory = documentInstance.getProcessFactory();
            // The process properties in Config are first refreshed from the factory, so the
            // per-step clearing below starts from the factory's current values.
            Config.getInstance().setProcessProperties(processFactory.getProperties());
            final ProcessI processInstance = processFactory.getProcess(process);

            final List<Step> steps = processInstance.getSteps();
            // Each step's node path is "<process>/<step name>", and the properties extracted for
            // that node are cleared.
            for (final StepI step : steps) {
                final XMLProperties fileProperties = Config.getInstance().getProcessProperties()
                    .extractPropertiesForNode(process.toString() + "/" + step.getStepName().getName());
                fileProperties.clear();
            }
            // Hands the process properties back to the factory under this process.
            processFactory.setProperties(process, Config.getInstance().getProcessProperties());

            final ProcessFormular processesFormular = processFactory.getProcessesFormular(processInstance);
            processesFormular.setDefault();

            if (!verbose) {
                // show message
                String message = Messages.getString("dialog.reset.processsettings.message");

                message = MessageFormat.format(message, process.getDisplayName());
                documentInstance.displayRedundantMessages(parent, "reset.processsettings", message, 1, JOptionPane.INFORMATION_MESSAGE, true);
            }

            // Only the currently active process is restarted; a missing chooser or no active
            // process skips the restart.
            if ((process != null) && (processFactory.getProcessChoose() != null)
                && (processFactory.getProcessChoose().getActiveProcess() != null)
                && process.equals(processFactory.getProcessChoose().getActiveProcess())) {
                processFactory.getProcess(process).stopProcess();
                processFactory.getProcess(process).startProcess(processesFormular);
            }
        } finally {
            // Restores the state saved before the reset, including when an exception was thrown.
            documentInstance.setCurrentFrameworkState(currentFrameworkState);
        }
    }
}
