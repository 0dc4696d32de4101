/*
 * Callback pair that first supplies the files to remove, then removes them.
 */
package de.dalrefen.ecard.client.action;

public interface RemoveFileHandler {
	Object[] getFilesToRemove();
	void removeFiles(Object[] files);
}
