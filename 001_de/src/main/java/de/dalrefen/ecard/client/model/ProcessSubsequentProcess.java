/*
 * Hands a list of files on to another process, named at construction, and opens it. The process
 * and a new form instance come from the shared ProcessFactory held by Document. The files are set
 * on the form only when it is a file selection or signed-file selection form, and then the process
 * is shown.
 */
package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectSignedFilesFormular;

import java.io.File;
import java.util.List;

/**
 * Encapsulates an action/function that can be called from a step with a list of files.
 */

public class ProcessSubsequentProcess extends SubsequentProcess
{
	
	
	private ProcessName processName;

	public ProcessSubsequentProcess(ProcessName process, String uID)
	{
		super(uID);
		this.processName = process;
	}

	public ProcessName getProcessName()
	{
		return this.processName;
	}
	
	@Override
	public void callSubsequentProcess(List<File> files)
	{
		// Document.getInstance creates the singleton on first use, and its init sets up a
		// ProcessFactory.
		ProcessI process = Document.getInstance().getProcessFactory().getProcess(this.processName);
		ProcessFormular formular = Document.getInstance().getProcessFactory().getNewProcessesFormularInstance(process);
		// Any other form type gets no files, but the process is still shown.
		if (formular instanceof SelectFilesFormular)
		{
			((SelectFilesFormular)formular).setSelectedFiles(files, true);
		}
		else
		if (formular instanceof SelectSignedFilesFormular)
		{
			((SelectSignedFilesFormular)formular).setSelectedFiles(files, true);
		}
		
		Document.getInstance().getProcessFactory().getProcessChoose().showProcess(this.processName);
	}

	@Override
	public String getProcess()
	{
		// The display name comes from ProcessName rather than from message keys.
		return this.processName.getDisplayName();
	}

}
