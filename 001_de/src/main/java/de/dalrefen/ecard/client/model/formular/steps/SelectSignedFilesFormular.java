/*
 * Form for a step that picks already signed files as ProcessSignedFile entries. Entries can be
 * added, removed, or rebuilt from plain files, optionally including subfolders, and marking one as
 * seen can throw SignerException.
 */
package de.dalrefen.ecard.client.model.formular.steps;

import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.io.File;
import java.util.List;

public interface SelectSignedFilesFormular extends StepFormular {

	public void addSelectedFile(ProcessSignedFile file);

	public List<ProcessSignedFile> getSelectedFiles();

	public boolean removeSelectedFile(ProcessSignedFile file);

	public void setSelectedFiles(List<File> selectedFiles, boolean withSubfolder);
	
	public void setFileAsSeen(ProcessSignedFile seenFile) throws SignerException;
}
