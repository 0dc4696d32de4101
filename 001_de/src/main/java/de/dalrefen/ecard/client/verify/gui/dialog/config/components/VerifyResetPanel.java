/*
 * Provides the verify process's reset panel, giving ResetConfigPanel the "reset.verify" key and
 * that process's reset-settings action from the action factory.
 */
package de.dalrefen.ecard.client.verify.gui.dialog.config.components;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.Document;

public class VerifyResetPanel extends ResetConfigPanel {

    public VerifyResetPanel(ProcessName processName, boolean border) {

        super(
                "reset.verify",
                Document.getInstance().getActionFactory().getResetProcessSettingsAction(processName),
                border);
    }
}
