/*
 * An action that passes a log file to Utils.openFile. It prefers the log file held by DebugMode
 * and falls back to eid_client_debug.log in the temp directory. An error while opening is logged
 * and reported to the user through Document.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.debug_mode.DebugMode;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

public class ShowProtocolAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private static final String ACTION_NAME_KEY = "action.showprotocol";
	
	public ShowProtocolAction(Component parent, boolean forMenu) {
		// When forMenu is set, ".menu" is appended to the name key, giving
		// "action.showprotocol.menu" instead of "action.showprotocol".
		super(ACTION_NAME_KEY + (forMenu ? ".menu" : ""), parent);
		setKeyAndIcon(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		File protocolFile = DebugMode.getInstance().getLogFile();
		// The temp-directory log is tried only when DebugMode has no log file or that file does
		// not exist.
		if (protocolFile == null || !protocolFile.exists()) {
			// try to open eid_client_debug.log within tmpdir
			File eidLogFile = new File(System.getProperty("java.io.tmpdir")
					+ File.separator + "eid_client_debug.log");
			// A missing or zero-length fallback file is skipped, and the user sees no message.
			if (eidLogFile.exists() && eidLogFile.length() > 0) {
				openWithSystem(eidLogFile);
			}
		} else {
			openWithSystem(protocolFile);
		}
	}

	private void openWithSystem(File file) {
		try {
			Utils.openFile(file);
		} catch (IOException exc) {
			LOG.error("", exc);
			Document.getInstance()
			.displayRedundantMessages(parent, "showfile.failure", 1);
		}
	}

}
