/*
 * Exports the current configuration to Config's own config file, first copying the process
 * factory's properties into Config so they are stored with it.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

public class SaveConfigFileAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;

	private static final String ACTION_NAME_KEY = "action.saveconfig";

	protected SaveConfigFileAction(Component parent) {
		super(ACTION_NAME_KEY, parent);
		setKeyAndIcon(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		exportConfigFile();
	}

	public void exportConfigFile() {
		XMLProperties properties = Document.getInstance().getProcessFactory()
				.getProperties();
		Config.getInstance().setProcessProperties(properties);

		try {
			Config.getInstance().store(Config.getInstance().getConfigFile(),
					false);
		} catch (IOException e) {
			// A failed write is only reported as export.error2, with a null parent component.
			Document.getInstance().showMessageDialog(null, "export.error2");
		}
	}
}
