package de.dalrefen.ecard.client.control.process;

import de.dalrefen.ecard.client.Messages;

/**
 * This class is for storing all relevant information concernig the process name of a particular process. Basically these are the name of the process with the equivalent OID or
 * TCTokenURI, the Decimal representation of the OID for showing in the GUIs and the index of the process concerning the order of what should be shown, when lists, comboboxes aso.
 * are fillt.
 */
public class ProcessName {

	/**
	 * equals and hashCode are not overridden. Two objects with the same name and index are never
	 * equal.
	 */
	private String prozessName;
	private int processIndex;
	/**
	 * Not set by the constructor, so it stays null until setSubProcessName is called.
	 */
	private String subProcessName;

	/**
	 * In this Constructor it is possible to set the OID or TcTokenUri as well as the index for the good sorting.
	 */
	public ProcessName(String processName, int index) {
		this.prozessName = processName;
		this.processIndex = index;
	}

	/**
	 * @return the name of the process
	 */
	public String getDisplayName() {
		// The text comes from message key "process.<name>.displayname". For example, name "abc"
		// reads "process.abc.displayname".
		return Messages.getString("process." + prozessName + ".displayname");
	}

	/**
	 * @return OID or TRCTokenURI, depending on the content of the protclName
	 */
	public String getName() {
		return prozessName;
	}

	@Override
	public String toString() {
		return prozessName;
	}

	/**
	 * @return get the index for sorting puposes
	 */
	public int getProcessIndex() {
		return this.processIndex;
	}

	public boolean isRootProcess() {
		return false;
	}

	public String getSubProcessName() {
		return subProcessName;
	}

	public void setSubProcessName(String prozessName) {
		this.subProcessName = prozessName;
	}

	
}
