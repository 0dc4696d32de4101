package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.model.SubsequentProcess;

import java.util.List;

/**
 * Manages the subsequent processes attached to a process. Callers add, remove and list them,
 * either all of them or only the removable ones.
 */
public interface SubsequentProcessHandler {

	public void addSubsequentProcess(SubsequentProcess process);
	public void removeSubsequentProcess(SubsequentProcess process);
	public List<SubsequentProcess> getSubsequentProcesses();
	/**
	 * only get process types and files, which can be removed.
	 * @return the list of removeable subsequent processes.
	 */
	public List<SubsequentProcess> getRemoveableSubsequentProcesses();
}
