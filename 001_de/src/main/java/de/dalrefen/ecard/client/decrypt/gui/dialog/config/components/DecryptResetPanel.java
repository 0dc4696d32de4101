/*
 * Reset page for the decrypt settings. It hands the "reset.decrypt" key, the action factory's
 * reset action for the given process name and the border flag to ResetConfigPanel.
 */
package de.dalrefen.ecard.client.decrypt.gui.dialog.config.components;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.Document;

public class DecryptResetPanel extends ResetConfigPanel
{

	public DecryptResetPanel(ProcessName processName, boolean border)
	{
		super("reset.decrypt", Document.getInstance().getActionFactory().getResetProcessSettingsAction(processName), border);
	}

}
