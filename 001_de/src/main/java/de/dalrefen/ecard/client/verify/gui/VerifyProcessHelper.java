/*
 * Fills the form of the registered verify process from path strings, a target folder type and an
 * output folder. Path strings become files through getInputfiles, which expands a top-level
 * directory one level deep. Problems with single paths are reported through the Document
 * singleton, while a web location throws SignerException, which fillVerifyFormular logs. Form
 * changes sit between addBlockRequest and removeBlockRequest.
 */
package de.dalrefen.ecard.client.verify.gui;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyProcess;
import de.dalrefen.ecard.client.verify.model.formular.process.VerifyProcessFormular;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyProcessHelper {

	private static final Logger LOG = LogManager.getLogger(VerifyProcessHelper.class);

	private VerifyProcessHelper() {
		// Throwing here keeps the static-only class from being instantiated, even through
		// reflection.
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Gibt das mit Daten gefuellte ProcessFormular zurueck 
	 * @param inputFile : Pfad-Angaben oder NULL
	 */
	public static ProcessFormular  fillVerifyFormular(String[] inputFile, TargetFolderType targetFolderType, String outputFolder, boolean replaceFiles) {
		// Stays null when no verify process is registered; a form of another type is returned
		// without being filled.
		ProcessFormular processesFormular = null;
		ProcessI process = Document.getInstance().getProcessFactory().getProcess(VerifyProcess.PROCESS_NAME);
		LOG.info("Validierung-Formular ausfuellen...");
		if ( process != null ) {
			processesFormular = Document.getInstance().getProcessFactory().getProcessesFormular(process);
			if ( processesFormular instanceof VerifyProcessFormular ){
				VerifyProcessFormular verifyFormular = (VerifyProcessFormular)processesFormular;
				// Vorbereitung:
				verifyFormular.addBlockRequest();
				// Default Parameter eintragen:
				List<File> inputFileList = new ArrayList<File>();
				try {
					// A web location stops collection at that path, but files added before it stay
					// in the list and are used.
					getInputfiles(inputFile, inputFileList, true);
				} catch (SignerException e) {
					LOG.error("", e);
				}
				// With an empty list, replaceFiles clears the form's files; without it the form
				// keeps its current files.
				if ( !inputFileList.isEmpty() ){
					verifyFormular.setSelectedFiles(inputFileList, replaceFiles);
				} else if ( replaceFiles ){
					verifyFormular.removeAllFiles();
				}

				// Ziel-Verzeichnis
				if ( !targetFolderType.equals(TargetFolderType.useDefault)){ // use the form's default value when "useDefault"
					verifyFormular.setVerifyReportTargetFolderType(TargetFolderType.valueOf(targetFolderType.toString()));
				}
				// Only an empty outputFolder keeps the form's folder; any other value, null
				// included, is passed to the setter.
				if ( ! "".equals(outputFolder)){
					verifyFormular.setVerifyReportTargetFolder(outputFolder);
				}
				verifyFormular.removeBlockRequest();
			}
		}
		LOG.info("Validierung-Formular : {}", processesFormular);
		return processesFormular;
	}

	/**
	 * Fuegt die angegebenen Dateien der Liste hinzu. Verzeichnisse werden nur auf der ersten Ebene aufgeloest.
	 * Assert: inOutFileList != null ! 
	 * @param inputFile : Pfad-Angaben (FileNames) oder NULL
	 * @param inOutFileList
	 * @throws SignerException bei Web-Adressen
	 */
	static List<File> getInputfiles(String[] inputFile, List<File> inOutFileList, boolean openDirectory) throws SignerException {
		File file;
		// A null array adds nothing and returns the list unchanged.
		for (int i = 0; inputFile != null && i < inputFile.length; i++) {
			if ( inputFile[i].indexOf("://") != -1 
					&& inputFile[i].indexOf("file:") == -1 ) {
				throw new SignerException(ErrorCode.CANNOT_OPEN_SOURCE, "VerifyProcess can not read web-Locations", null);
			}
			file = new File(inputFile[i]);
			if (file.isDirectory()) {
				// The recursive call passes false, so for a directory D holding a.pdf and sub,
				// a.pdf is added and sub is only logged.
				if (openDirectory) {
					LOG.error("Das Verzeichnis {} wird ausgelesen und allen Inhaltsdateien der Liste hinzugefuegt", file.getAbsolutePath());
					File[] dirFiles = file.listFiles();
					if (dirFiles != null) {
						if (dirFiles.length == 0) {
							// An empty directory is itself added to the list, and SOURCE_DIR_EMPTY
							// is reported.
							inOutFileList.add(file);
							Document.getInstance().reportError(ErrorCode.SOURCE_DIR_EMPTY, false, new Object[]{file.getAbsolutePath()});
						} else {
							String[] dirFileNames = new String[dirFiles.length];
							for (int j = 0; j < dirFiles.length; j++) {
								dirFileNames[j] = dirFiles[j].getAbsolutePath();
							}
							getInputfiles(dirFileNames, inOutFileList, false);
						}
					} else {
						// listFiles returned null, so the directory is reported as
						// CANNOT_OPEN_SOURCE and nothing from it is added.
						LOG.error("Das Verzeichnis {} hat keine Leseberechtigung", file.getAbsolutePath());
						Document.getInstance().reportError(ErrorCode.CANNOT_OPEN_SOURCE, false, new Object[]{file.getAbsolutePath()});
					}
				} else {
					LOG.error("Das Verzeichnis {} wird nicht eingebunden, da keine Rekursion unterstuetzt wird.", file.getAbsolutePath());
				}
			} else if ( file.exists() ) {
				inOutFileList.add(file);
			}
			// A missing path is not added to the list and is only reported here.
			if ( ! file.exists() ) {
				LOG.error("Die Datei {} existiert nicht und kann daher nicht mit in die Liste uebernommen werden.", file.getAbsolutePath());
				Document.getInstance().reportError(ErrorCode.FILE_NOT_FOUND, false, new Object[]{file.getAbsolutePath()});
			}
		}
		// Returns the same list it received, now with the new files appended.
		return inOutFileList;
	}

}
