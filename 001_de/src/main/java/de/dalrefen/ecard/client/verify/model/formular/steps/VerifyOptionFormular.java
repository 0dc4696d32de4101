/*
 * Declares the verification option state: whether to verify online, where the verify report goes
 * and how that location is chosen, and a local copy folder, on top of the step-skipping contract
 * it extends.
 */
package de.dalrefen.ecard.client.verify.model.formular.steps;

import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.formular.steps.SkippableStepFormular;

public interface VerifyOptionFormular extends SkippableStepFormular{

	public Boolean verifyOnline();

	public void setVerifyOnline(boolean verify);

	public String getVerifyReportTargetFolder();

	public void setVerifyReportTargetFolder(String targetFolder);

	public TargetFolderType getVerifyReportTargetFolderType();

	public void setVerifyReportTargetFolderType(
			TargetFolderType targetfolderType);
	
	public void setLocalCopyFolder(String localCopyFolder);
	
	public String getLocalCopyFolder();
	
}
