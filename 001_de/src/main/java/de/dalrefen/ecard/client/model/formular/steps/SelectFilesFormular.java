/*
 * Form for a step that picks files to process as ProcessFileSeen entries. Entries can be added or
 * removed, replaced from plain files with or without subfolders, and marked as seen; marking can
 * throw SignerException.
 */
package de.dalrefen.ecard.client.model.formular.steps;

import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.io.File;
import java.util.List;

public interface SelectFilesFormular extends StepFormular {

	public void addSelectedFile(ProcessFileSeen processFileSeen);

	public List<ProcessFileSeen> getSelectedFiles();

	public boolean removeSelectedFile(ProcessFileSeen processFileSeen);

	public void setSelectedFiles(List<File> selectedFiles, boolean withSubfolder);
	
	public void setFileAsSeen(ProcessFileSeen seenFile) throws SignerException;

}
