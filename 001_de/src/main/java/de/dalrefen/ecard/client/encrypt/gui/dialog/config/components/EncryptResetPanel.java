package de.dalrefen.ecard.client.encrypt.gui.dialog.config.components;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.Document;

/**
 * Reset page for the encrypt settings; the reset action for the given process comes from the
 * shared action factory.
 */
public class EncryptResetPanel extends ResetConfigPanel
{

	public EncryptResetPanel(ProcessName processName, boolean border)
	{
		super("reset.encrypt", Document.getInstance().getActionFactory().getResetProcessSettingsAction(processName), border);
	}

}
