/*
 * Fills the decrypt process's form from caller-supplied settings and returns it. The decrypt
 * process is looked up through the shared Document's process factory, and its form is fetched from
 * the same factory. Only a DecryptProcessFormular is changed, and all of its setters run between
 * addBlockRequest and removeBlockRequest. Each optional setting has a "leave as is" value that
 * skips its setter: useDefault for the enum and tri-state arguments, and an empty string for the
 * folder.
 */
package de.dalrefen.ecard.client.decrypt.gui;

import de.dalrefen.ecard.client.AbstractProcessHelper;
import de.dalrefen.ecard.client.control.process.ProcessFactory;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.decrypt.model.formular.process.DecryptProcessFormular;
import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DecryptProcessHelper extends AbstractProcessHelper
{
	private final static Logger	LOG	= LogManager.getLogger(DecryptProcessHelper.class);

	/**
	 * zum Füllen des Formulars der vordefiniez Dateien
	 * @param inputFile
	 * @param targetFolderType
	 * @param outputFolder
	 */
	public ProcessFormular fillDecryptFormular(String serialnumber, String[] inputFile, TargetFolderType targetFolderType, String outputFolder,
			BooleanTriState extractZipArchiv, BooleanTriState usePassword, boolean replaceFiles)
	{
		// Stays null when no decrypt process is registered; a form of another type is returned
		// untouched.
		ProcessFormular processesFormular = null;
		ProcessFactory processFactory = Document.getInstance().getProcessFactory();
		ProcessI process = processFactory.getProcess(DecryptProcess.PROCESS_NAME);
		DecryptProcessFormular decryptFormular;
		LOG.info("fillSignFormular:getProcess {}", process);
		if (process != null)
		{
			processesFormular = processFactory.getProcessesFormular(process);
			if (processesFormular instanceof DecryptProcessFormular)
			{
				decryptFormular = (DecryptProcessFormular) processesFormular;
				// Opens the block that removeBlockRequest closes at the end of this branch; every
				// form change below happens inside it.
				decryptFormular.addBlockRequest();
				decryptFormular.setSerialnumber(serialnumber);

				List<ProcessSignedFile> inputFileList = new ArrayList<>();
				try
				{
					// A SignerException is only logged; the method then goes on with whatever the
					// list holds.
					getInputfiles(inputFile, inputFileList, true);
				}
				catch (SignerException e)
				{
					LOG.error("", e);
				}
				// Three cases: with files given, replaceFiles goes on to setSelectedFiles; with no
				// files and replaceFiles true, the form's files are cleared; with no files and
				// replaceFiles false, the existing selection stays.
				if (!inputFileList.isEmpty())
				{
					List<File> inputFiles = new ArrayList<File>();
					for (ProcessSignedFile processSignedFile : inputFileList)
					{
						inputFiles.add(processSignedFile.getFile());
					}
					decryptFormular.setSelectedFiles(inputFiles, replaceFiles);
				}
				else if (replaceFiles)
				{
					decryptFormular.removeAllFiles();
				}

				// targetFolderType must not be null, since equals is called on it; useDefault
				// keeps the form's own folder type.
				if (!targetFolderType.equals(TargetFolderType.useDefault))
				{
					decryptFormular.setTargetFolderType(TargetFolderType.valueOf(targetFolderType.toString()));
				}

				// Only the empty string skips the setter; a null outputFolder fails this test and
				// is passed on.
				if (!"".equals(outputFolder))
				{
					decryptFormular.setTargetFolder(outputFolder);
				}

				// Tri-state mapping: useDefault leaves the option alone, yes gives true, and any
				// other value gives false (a null argument also ends up as false).
				if (!BooleanTriState.useDefault.equals(extractZipArchiv))
				{
					decryptFormular.extractZipArchiv(BooleanTriState.yes.equals(extractZipArchiv));
				}
				if (!BooleanTriState.useDefault.equals(usePassword))
				{
					decryptFormular.usePassword(BooleanTriState.yes.equals(usePassword));
				}

				decryptFormular.removeBlockRequest();
			}
		}
		LOG.info("fillSignFormular:return {}", processesFormular);
		return processesFormular;
	}
}
