package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.control.process.ProcessName;

/**
 * Implemented by whoever can start a named process for a ProcessAction.
 */
public interface ProcessActionHandler {
	/**
	 * Startet den angegebenen Prozess.
	 * 
	 * @param processName
	 *            {@link ProcessName}
	 */
	void startProcess(ProcessName processName);
}
