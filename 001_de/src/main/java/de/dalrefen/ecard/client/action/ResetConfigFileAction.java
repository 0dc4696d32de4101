/*
 * Restores the configuration from the shipped boreum.xml after the user confirms. The file is
 * validated, loaded into a fresh Config, the processes are rebuilt and shown, and the result is
 * saved as the user default. Outcomes are reported through Document message dialogs. The default
 * configuration is stored and the font size refreshed after both success and failure, but not when
 * the user declines.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

public class ResetConfigFileAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;

	private static final String ACTION_NAME_KEY = "action.reset";

	/**
	 * A relative path, so it resolves against the current working directory of the process.
	 */
	private static final String INIT_FILE = "." + File.separator + "boreum.xml";

	protected ResetConfigFileAction(Component parent) {
		super(ACTION_NAME_KEY, parent);
		setKeyAndIcon(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String message = Messages.getString(ACTION_NAME_KEY);
		LOG.info("{}...", message);
		resetFile();
		LOG.info("{} : done", message);
	}

	public void resetFile() {
		LOG.info("");
		Document documentInstance = Document.getInstance();

		String message = Messages.getString("dialog.reset.question.message");
		LOG.info("Dialog: {} ", message);
		int answer = documentInstance.displayRedundantMessages(parent,
				"reset.question", 2, true);
		LOG.info("Ausgewählt: {}", (answer == JOptionPane.YES_OPTION) ? "Ja"
				: "Nein");

		File initFileConfig = new File(INIT_FILE);
		LOG.debug("INIT_FILE : {}", initFileConfig.getAbsolutePath());

		// Declining returns before any file is opened, so neither the reset nor the final
		// storeDefault happens.
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}

		InputStream initFileStream = null;

		try {
			initFileStream = new FileInputStream(initFileConfig);
			Config config = Config.resetInstance();
			if (config.checkConfigFile(initFileStream)) {
				Utils.closeStream(initFileStream);
				LOG.info("Installierte/Ausgelieferte Konfigurationdatei laden ...");

				// The stream is opened a second time because the first one was closed right after
				// checkConfigFile.
				initFileStream = new FileInputStream(initFileConfig);
				LOG.trace("load init file in Config Instance ...");
				Boolean returnValue = config.load(initFileStream);
				Utils.closeStream(initFileStream);
				LOG.trace("load init file in Config Instance: done.");

				LOG.trace("resetProcesses ...");
				documentInstance.getProcessFactory().resetProcesses();
				// After rebuilding, the active process is shown again if one exists; otherwise the
				// root process is shown, but only when isSaveConfig is true.
				if (null != documentInstance.getProcessFactory()
						.getProcessChoose().getActiveProcess()) {
					documentInstance.getProcessFactory().getProcessChoose()
							.showProcess(
									documentInstance.getProcessFactory()
											.getProcessChoose()
											.getActiveProcess());
				} else if (documentInstance.isSaveConfig()) {
					documentInstance.getProcessFactory().getProcessChoose()
							.showProcess(RootProcessName.getInstance());
				}

				LOG.trace("Zurueckgesetzte Config in Nutzerkonfiguration speichern...");
				config.storeDefault(true);

				documentInstance.getProcessFactory().setProperties(
						config.getProcessProperties());

				// A null load result shows no message; true reports success, and false reports
				// that the reset finished with an error.
				if (returnValue != null) {
					if (returnValue) {
						LOG.info("show error : reset.ready");
						documentInstance.showMessageDialog(parent,
								"reset.ready");
					} else {
						LOG.info("show error : reset.ready.error");
						documentInstance.showMessageDialog(parent,
								"reset.ready.error");
					}
				}

			} else {
				documentInstance.showMessageDialog(parent, "error.reset.xml");
			}
			LOG.trace("Zurücksetzen ohne error : done");
		} catch (IOException | HeadlessException e) {
			// A missing or unreadable init file lands here as an IOException and is shown as
			// error.reset together with the exception text.
			message = Messages.getString("dialog.error.reset.message");
			LOG.error("Dialog: {}", message);
			LOG.error("show error : error.reset");
			documentInstance.displayErrorMessages(parent, "error.reset",
					e.toString());
		} finally {
			Utils.closeStream(initFileStream);
		}

		Config.getInstance().storeDefault();
		GUIUtils.updateFontSizeFromConfig();
	}
}
