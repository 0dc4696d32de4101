/*
 * Fills the encryption process form from externally given values: a serial number, input paths,
 * target folder settings, and the zip and password choices. The process is looked up by
 * EncryptProcess.PROCESS_NAME in Document's process factory, which also supplies its form. The
 * changes are made between addBlockRequest and removeBlockRequest. Returns null when no process is
 * found, and returns a form of another type unchanged.
 */
package de.dalrefen.ecard.client.encrypt.gui;

import de.dalrefen.ecard.client.AbstractProcessHelper;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.encrypt.model.formular.process.EncryptProcessFormular;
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

public class EncryptProcessHelper extends AbstractProcessHelper {

	private static final Logger LOG = LogManager.getLogger(EncryptProcessHelper.class);

	public ProcessFormular fillEncryptFormular(String serialnumber, String[] inputFile, TargetFolderType targetFolderType,
			String outputFolder, BooleanTriState createZipArchiv, BooleanTriState usePassword, boolean replaceFiles) {
		ProcessFormular processesFormular = null;
		final ProcessI process = Document.getInstance().getProcessFactory().getProcess(EncryptProcess.PROCESS_NAME);
		if (process != null) {
			processesFormular = Document.getInstance().getProcessFactory().getProcessesFormular(process);
			if (processesFormular instanceof EncryptProcessFormular) {
				final EncryptProcessFormular encryptFormular = (EncryptProcessFormular) processesFormular;
				encryptFormular.addBlockRequest();
				encryptFormular.setSerialnumber(serialnumber);
				List<ProcessSignedFile> inputFileList = new ArrayList<ProcessSignedFile>();
				try {
					// Collects the input paths through AbstractProcessHelper. A SignerException is
					// only logged, and the method goes on with whatever files were collected.
					getInputfiles(inputFile, inputFileList, true);
				} catch (SignerException e) {
					LOG.error("", e);
				}
				// The replaceFiles flag is passed to setSelectedFiles. With no usable input, true
				// clears the form's files and false leaves them untouched.
				if (!inputFileList.isEmpty()) {
					List<File> inputFiles = new ArrayList<File>();
					for (ProcessSignedFile processSignedFile : inputFileList) {
						inputFiles.add(processSignedFile.getFile());
					}
					encryptFormular.setSelectedFiles(inputFiles, replaceFiles);
				} else if (replaceFiles) {
					encryptFormular.removeAllFiles();
				}
				// useDefault keeps the form's folder type. Any other value is set by looking up
				// the constant with the same string.
				if (!targetFolderType.equals(TargetFolderType.useDefault)) {
					encryptFormular.setTargetFolderType(TargetFolderType.valueOf(targetFolderType.toString()));
				}
				// An empty string keeps the form's current target folder.
				if (!"".equals(outputFolder)) {
					encryptFormular.setTargetFolder(outputFolder);
				}
				// Tri-state mapping: useDefault leaves the form alone, yes sets true, and any
				// other value sets false; for example, no gives createZipArchiv(false). The
				// password choice below works the same way.
				if (!BooleanTriState.useDefault.equals(createZipArchiv)) {
					encryptFormular.createZipArchiv(BooleanTriState.yes.equals(createZipArchiv));
				}
				if (!BooleanTriState.useDefault.equals(usePassword)) {
					encryptFormular.usePassword(BooleanTriState.yes.equals(usePassword));
				}
				encryptFormular.removeBlockRequest();
			}
		}
		LOG.info("fillEncryptFormular:return {}", processesFormular);
		return processesFormular;
	}
}
