/*
 * Form for a skippable step that holds the output folder name and its TargetFolderType, each set
 * through a boolean-returning setter, plus a separate folder for local copies.
 */
package de.dalrefen.ecard.client.model.formular.steps;

import de.dalrefen.ecard.client.model.TargetFolderType;

public interface SelectTargetFolderFormular extends SkippableStepFormular {

	public boolean setTargetFolder(String targetFolderName);

	public boolean setTargetFolderType(TargetFolderType targetFolderType);

	public String getTargetFolder();

	public TargetFolderType getTargetFolderType();

	/**
	 * 
	 * @param folder
	 *            relativ zum Zielordner
	 */
	public void setLocalCopyFolder(String folder);

	/**
	 * 
	 * @return relativ zum Zielordner
	 */
	public String getLocalCopyFolder();

}
