/*
 * Handles the exit command once the user confirms a warning dialog, and the document's application
 * policy picks one of two outcomes. Under hideAfterProcess the window is only hidden through the
 * single-instance handler, after a running framework state is cancelled. Under any other policy
 * the temp folder is deleted, the current process properties are saved into the default
 * configuration, and an ABORTED error is reported.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.model.ApplicationPolicy;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkInstanceHandler;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ExitAction extends AbstractSignerAction {

    private static final String ACTION_NAME_KEY = "action.exit";

    private static final long serialVersionUID = 3471982482712100475L;

    ExitAction(Component parent) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // A nonzero result from the confirmation dialog means the user did not agree, so nothing
        // is changed.
        if (Document.getInstance().displayRedundantMessages(parent, "exit", JOptionPane.WARNING_MESSAGE) != 0) {
            return;
        }

        Document documentInstance = Document.getInstance();
        if (ApplicationPolicy.hideAfterProcess.equals(documentInstance.getApplicationPolicy())) {
            FrameworkInstanceHandler singleInstanceHandler = documentInstance.getSingleInstanceHandler();
            // Without a single-instance handler this policy branch does nothing at all, so the
            // application neither hides nor shuts down.
            if (singleInstanceHandler != null) {
                // Only a working state is switched to cancelled; any other state is kept and just
                // logged before hiding.
                if (documentInstance.getCurrentFrameworkState().equals(FrameworkStatus.FrameworkState.working)) {
                    LOG.info("FrameworkState : {} -> cancelled ", Document.getInstance().getCurrentFrameworkState());
                    documentInstance.setCurrentFrameworkState(FrameworkStatus.FrameworkState.cancelled);
                }
                LOG.info("FrameworkState : {} ... hide", Document.getInstance().getCurrentFrameworkState());
                singleInstanceHandler.hide();
            }
        } else {
            // The temp folder is removed only here, where the application ends.
            Utils.deleteRecursive(Step.getTempFolder(), true);
            Config.getInstance().removeAllListeners();
            // The process factory's current properties are copied into Config before storeDefault,
            // so they become part of the stored defaults.
            XMLProperties properties = documentInstance.getProcessFactory().getProperties();
            Config.getInstance().setProcessProperties(properties);
            Config.getInstance().storeDefault();

            documentInstance.resetLastErrorObject();
            documentInstance.reportError(ErrorCode.ABORTED, false);
        }
    }

}
