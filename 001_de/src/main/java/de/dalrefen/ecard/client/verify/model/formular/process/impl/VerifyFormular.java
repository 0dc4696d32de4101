/*
 * Holds the choices for one signature verification run: the signed files to check, where the
 * verify report goes, a local copy folder, which steps to skip and a follow-up process. Files
 * arrive through setSelectedFiles, which pairs each detached signature with its content file. That
 * file is taken from the same input list when a file with the derived name is present, and
 * otherwise asked for in a file dialog. Changes to the file list and the local copy folder go to
 * change listeners kept by the parent class, tagged with a step name. The selected list may stay
 * null until first use; the mutating methods create it on demand.
 */
package de.dalrefen.ecard.client.verify.model.formular.process.impl;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.gui.view.component.ContentFileChooser;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.impl.AbstractProcessFormular;
import de.dalrefen.ecard.client.verify.model.formular.process.VerifyProcessFormular;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;

public class VerifyFormular extends AbstractProcessFormular implements VerifyProcessFormular {

	/**
	 * Signed files chosen for verification; null until a mutating method or the copy constructor
	 * creates it, so getSelectedFiles can return null.
	 */
	private List<ProcessSignedFile> selectedFiles;

	private String verifyReportTargetFolder;

	/**
	 * Per-step skip flags; a step with no entry counts as not skipped.
	 */
	private EnumMap<StepName, Boolean> skippStep = new EnumMap<StepName, Boolean>(
			StepName.class);

	private TargetFolderType verifyReportTargetfolderType;

	private Boolean verifyOnline = Boolean.TRUE;

	private String localCopyFolder;
	
	private SubsequentProcess currentSubsequentProcess;
	

	public VerifyFormular() {
		super();
	}

	/**
	 * Copies the file list and skip map into new containers so later edits on either instance stay
	 * apart; the file entries themselves and the report folder values are shared.
	 */
	public VerifyFormular(VerifyFormular formular) {
		super(formular);
		this.selectedFiles = formular.selectedFiles != null ? new ArrayList<ProcessSignedFile>(
				formular.selectedFiles) : new ArrayList<ProcessSignedFile>();
		this.skippStep = formular.skippStep != null ? new EnumMap<StepName, Boolean>(
				formular.skippStep) : new EnumMap<StepName, Boolean>(
				StepName.class);
		this.verifyReportTargetFolder = formular.verifyReportTargetFolder;
		this.verifyReportTargetfolderType = formular.verifyReportTargetfolderType;
	}

	/**
	 * Appends with no duplicate check and notifies listeners with the new file as the new value.
	 */
	public void addSelectedFile(ProcessSignedFile file) {
		if (this.selectedFiles == null) {
			this.selectedFiles = new ArrayList<ProcessSignedFile>();
		}
		selectedFiles.add(file);
		notifyAllChangeListener(null, file, StepName.selectfiles);
	}

	/**
	 * Two entries match when their main files are equal or when either one's main file equals the
	 * other's detached content file, so a content file already paired with a signature is not
	 * added again on its own. newProcessFile must be non-null once the list has entries.
	 */
	public boolean containSelectedFiles(ProcessSignedFile newProcessFile) {
		if (selectedFiles != null && !selectedFiles.isEmpty()) {
			for (ProcessSignedFile processFile : selectedFiles) {
				boolean processFilesEquals = processFile.getFile() != null
						&& newProcessFile.getFile() != null
						&& processFile.getFile().equals(
								newProcessFile.getFile());
				boolean detachFilesEquals = false;
				boolean currentFileAndNewDetchEquals = processFile.getFile() != null
						&& newProcessFile.getDetachedFile() != null
						&& processFile.getFile().equals(
								newProcessFile.getDetachedFile());
				boolean currentDetachAndNewFileEquals = processFile
						.getDetachedFile() != null
						&& newProcessFile.getFile() != null
						&& processFile.getDetachedFile().equals(
								newProcessFile.getFile());
				if (processFilesEquals || detachFilesEquals
						|| currentFileAndNewDetchEquals
						|| currentDetachAndNewFileEquals) {
					return true;
				}
			}
		}
		return false;
	}

	public List<ProcessSignedFile> getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * Listeners hear of a removal only when the list actually held the file; matching follows
	 * ProcessSignedFile.equals.
	 */
	public boolean removeSelectedFile(ProcessSignedFile fileToRemove) {
		if (this.selectedFiles == null) {
			this.selectedFiles = new ArrayList<ProcessSignedFile>();
		}
		boolean removed = selectedFiles.remove(fileToRemove);
		if (removed) {
			notifyAllChangeListener(fileToRemove, null, StepName.selectfiles);
		}
		return removed;
	}

	/**
	 * Works on a copy because removeSelectedFile changes selectedFiles, and removing while
	 * iterating that same list would throw ConcurrentModificationException; each removal fires its
	 * own notification.
	 */
	public void removeAllFiles() {
		List<ProcessSignedFile> liste = new ArrayList<ProcessSignedFile>();
		if (this.selectedFiles != null) {
			for (ProcessSignedFile psf : selectedFiles) {
				liste.add(psf);
			}
		} else {
			this.selectedFiles = new ArrayList<ProcessSignedFile>();
		}

		for (ProcessSignedFile psf : liste) {
			this.removeSelectedFile(psf);
		}
	}

	/**
	 * With replaceFiles false, new files join the current selection and entries already present
	 * per containSelectedFiles are skipped. One notification carrying the whole list is sent at
	 * the end, even when files is null.
	 */
	public void setSelectedFiles(List<File> files, boolean replaceFiles) {
		if (replaceFiles || this.selectedFiles == null) {
			this.selectedFiles = new ArrayList<ProcessSignedFile>();
		}
		if (files != null) {
			// Working copy: detached signatures and the content files paired with them are taken
			// out of it, so the second loop adds only the remaining plain files.
			List<File> tempFiles = new ArrayList<File>(files);
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				boolean isDetached = Utils.isDetachedSignature(file);
				boolean exception = false;
				if (!exception && isDetached) {
					tempFiles.remove(file);
					ProcessSignedFile processFile = new ProcessSignedFile(file);
					String contentFilename = getContentFileName(file);
					File possibleContentFile = new File(contentFilename);
					File contentFile = null;
					int fileIndex = -1;
					// Example: with report_signed.xml and report.xml both in the list, report.xml
					// is found here, paired and dropped from tempFiles; if it is absent, the user
					// is asked through a dialog.
					if ((fileIndex = containsContentFile(tempFiles,
							possibleContentFile)) != -1) {
						contentFile = possibleContentFile;
						tempFiles.remove(fileIndex);
					} else {
						// May return null when the user cancels; the signature is then kept with
						// no content file.
						contentFile = getContentFile(files, file);
					}
					if (contentFile != null) {
						processFile.setDetachedFile(contentFile);
					}
					if (!containSelectedFiles(processFile)) {
						selectedFiles.add(processFile);
					}
				} else if (exception) {
					tempFiles.remove(file);
				}
			}
			for (int i = 0; i < tempFiles.size(); i++) {
				File file = tempFiles.get(i);
				ProcessSignedFile processFile = new ProcessSignedFile(file);
				if (!containSelectedFiles(processFile)) {
					selectedFiles.add(processFile);
				}
			}
		}
		notifyAllChangeListener(null, selectedFiles, StepName.selectfiles);
	}

	/**
	 * Opens a modal chooser over the application frame. It preselects the derived content file if
	 * that exists on disk and otherwise starts in the signature's folder. It returns the chosen
	 * file only on approval, else null.
	 */
	private File getContentFile(List<File> files, File signedFile) {
		if (files != null && signedFile != null) {
			String contentFilename = getContentFileName(signedFile);
			File possibleContentFile = new File(contentFilename);
			ContentFileChooser chooser = new ContentFileChooser();
			if (possibleContentFile.exists()) {
				chooser.setSelectedFile(new File(contentFilename));
			} else {
				chooser.setCurrentDirectory(signedFile.getParentFile());
			}
			chooser.setDialogTitle(signedFile.getName()
					+ " - "
					+ Messages
							.getString("step.selectsignedfiles.selectcontentfile.title"));
			int answer = chooser.showDialog(Document.getInstance().getFrame(),
					Messages
							.getString("step.selectsignedfiles.selectcontentfile.title"));
			File contentFile = null;
			if (answer == JFileChooser.APPROVE_OPTION) {
				contentFile = chooser.getSelectedFile();
			}
			return contentFile;
		}
		return null;
	}

	/**
	 * Derives the expected content path: a name ending in _signed.xml, in any letter case, maps to
	 * the same path ending in .xml (/a/report_signed.xml becomes /a/report.xml); any other name
	 * loses its last extension (/a/doc.pdf.p7s becomes /a/doc.pdf).
	 */
	private String getContentFileName(File signedFile) {
		// first check ending '_signed.xml', because this is a default ending.
		if (signedFile.getName().toLowerCase().endsWith("_signed.xml")) {
			return signedFile.getAbsolutePath().substring(
					0,
					signedFile.getAbsolutePath().toLowerCase()
							.lastIndexOf("_signed.xml"))
					+ ".xml";
		} else {
			// Without a '.' in the file name the whole path is kept.
			String path = signedFile.getAbsolutePath();
			int extensionIndex = path.lastIndexOf('.');
			// A '.' at or before the last separator belongs to a folder name, as in /a.b/file, so
			// it is not taken as an extension.
			if (extensionIndex <= path.lastIndexOf(File.separatorChar)) {
				extensionIndex = path.length();
			}
			return path.substring(0, extensionIndex);
		}
	}

	/**
	 * Returns the index of the first entry whose absolute form equals the candidate, or -1 when
	 * none does or the list is null; the caller uses the index to remove that entry.
	 */
	private int containsContentFile(List<File> inOutFiles,
			File possibleContentFile) {
		int fileIndex = -1;
		for (int i = 0; inOutFiles != null && i < inOutFiles.size(); i++) {
			File file = inOutFiles.get(i);
			if (file.getAbsoluteFile()
					.equals(possibleContentFile.getAbsoluteFile())) {
				fileIndex = i;
				break;
			}
		}
		return fileIndex;
	}

	public String getVerifyReportTargetFolder() {
		return verifyReportTargetFolder;
	}

	public TargetFolderType getVerifyReportTargetFolderType() {
		return verifyReportTargetfolderType;
	}

	public void setVerifyOnline(boolean verifyOnline) {
	}

	public void setVerifyReportTargetFolder(String verifyReportTargetFolder) {
		this.verifyReportTargetFolder = verifyReportTargetFolder;
	}

	public void setVerifyReportTargetFolderType(
			TargetFolderType verifyReportTargetFolderType) {
		this.verifyReportTargetfolderType = verifyReportTargetFolderType;
	}

	public Boolean verifyOnline() {
		return verifyOnline;
	}

	public void skipStep(boolean skip, StepName stepName) {
		skippStep.put(stepName, skip);
	}

	/**
	 * Unset steps read as FALSE rather than null.
	 */
	public Boolean skipStep(StepName stepName) {
		if (skippStep.containsKey(stepName)) {
			return skippStep.get(stepName);
		}
		return Boolean.FALSE;
	}

	/**
	 * Clears the selection with listeners notified, resets the report location to the source
	 * folder, and turns every step flagged TRUE back to FALSE; steps with no entry stay without
	 * one. The loop reads a copy of the map while it changes the original.
	 */
	public void setDefault() {
		this.setSelectedFiles(new ArrayList<File>(), true);
		this.setVerifyReportTargetFolder("");
		this.setVerifyReportTargetFolderType(TargetFolderType.sameAsSourceFolder);
		EnumMap<StepName, Boolean> oldSkippStep = new EnumMap<StepName, Boolean>(
				StepName.class);
		oldSkippStep.putAll(skippStep);
		for (Iterator<StepName> iterator = oldSkippStep.keySet().iterator(); iterator
				.hasNext();) {
			StepName key = iterator.next();
			if (Boolean.TRUE.equals(skippStep.get(key))) {
				skippStep.remove(key);
				skipStep(false, key);
			}
		}
	}

	/**
	 * Signals a generic change of the file selection step, with TRUE as the new value and no old
	 * value.
	 */
	public void notifyAllChangeListener() {
		this.notifyAllChangeListener(null, Boolean.TRUE, StepName.selectfiles);
	}

	/**
	 * The finally block makes sure listeners are notified even when setSeen throws.
	 */
	public void setFileAsSeen(ProcessSignedFile file) throws SignerException {
		try {
			file.setSeen(true);
		} finally {
			this.notifyAllChangeListener();
		}
	}

	@Override
	public String getLocalCopyFolder() {
		return localCopyFolder;
	}

	/**
	 * Passes both the old and the new folder to listeners under the target folder step.
	 */
	@Override
	public void setLocalCopyFolder(String localCopyFolder) {
		String oldValue = this.localCopyFolder;
		this.localCopyFolder = localCopyFolder;
		notifyAllChangeListener(oldValue, localCopyFolder,
				StepName.selecttargetfolder);
	}

	public SubsequentProcess getSubsequentProcess() {
		return this.currentSubsequentProcess;
	}

	public void setSubsequentProcess(SubsequentProcess subsequentProcess) {
		this.currentSubsequentProcess = subsequentProcess;
	}
	
	
	/**
	 * Lists each selected file's absolute path followed by ';', or --- when the list is null or
	 * empty, then the report folder and its type.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("\nVerifyFormular");
		List<ProcessSignedFile> selected = getSelectedFiles();
		stringBuilder.append("\nSelectedFiles:");
		if (selected == null || selected.isEmpty()) {
			stringBuilder.append("---");
		} else {
			for (ProcessSignedFile processSignedFile : this.selectedFiles) {
				stringBuilder.append(processSignedFile.getFile()
						.getAbsolutePath() + ";");
			}
		}
		stringBuilder.append("\n");
		stringBuilder.append("ReportTargetFolder:"
				+ this.getVerifyReportTargetFolder() + "\n");
		stringBuilder.append("ReportTargetFolderType:"
				+ this.getVerifyReportTargetFolderType() + "\n");
		return stringBuilder.toString();
	}
}
