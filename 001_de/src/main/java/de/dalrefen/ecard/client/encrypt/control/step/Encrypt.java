/*
 * Encrypts the files listed as working results in the shared Document, either one at a time or
 * after packing them all into one zip archive. Each file is encrypted with a password typed into a
 * dialog or with the certificates of the chosen encryption key providers. run drives the whole
 * pass: it clears the earlier repeat answers, checks that the target folder can be written,
 * processes the files, shows the finish dialog, calls the subsequent process and then may delete
 * the sources. The repeat answers and the zip fields (buffer, entry count, rename counter, cancel
 * flag) are shared state between createZipArchiv, zipEntryExist and chooseZipArchivFile.
 */
package de.dalrefen.ecard.client.encrypt.control.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.encrypt.EncryptFunction;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptConfig;
import de.dalrefen.ecard.client.encrypt.gui.step.EncryptView;
import de.dalrefen.ecard.client.encrypt.model.formular.process.EncryptProcessFormular;
import de.dalrefen.ecard.client.encrypt.model.formular.step.SelectEncryptTargetFolderFormular;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.dialog.PasswordDialog;
import de.dalrefen.ecard.client.gui.dialog.RenameFileDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.DetachableFile;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.FileExistException;
import de.dalrefen.ecard.client.model.error.FileInUseException;
import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.licence.Licence;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.drariren.csl.ECardProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Working step for encryption; the form it reads must be an EncryptProcessFormular, which is also
 * cast to the target folder form types.
 */
public class Encrypt extends WorkingStep {

	private static final Logger LOG = LogManager.getLogger(Encrypt.class);

	/**
	 * Set by chooseZipArchivFile when the save dialog is not approved, which ends the chooser loop
	 * in createZipArchiv; that method resets it to false so the next run shows the dialog again.
	 */
	boolean cancelCreateZipFile = false;

	/**
	 * Copy buffer allocated with 512 bytes in createZipArchiv and reused by zipEntryExist, which
	 * therefore only works after createZipArchiv has set it.
	 */
	private byte[] buffer;

	/**
	 * Number of entries written to the current archive; reset to zero at the start of
	 * createZipArchiv, and a final value of zero makes that method delete the archive and return
	 * null.
	 */
	private int zipEntries;

	/**
	 * Counts duplicate-name conflicts for the life of this instance and is only ever incremented,
	 * so the prefix keeps growing across runs: the first rename gives "(1)a.txt", a later one
	 * "(2)a.txt".
	 */
	private int countExistZip;

	public Encrypt() {
		super(StepFactory.StepName.encrypt);
	}

  @Override
	public void setJComponent() {
		viewPanel = new EncryptView(this);
	}

  @Override
  public void setDefaults(XMLProperties propertiesForNode) {
    super.setDefaults(propertiesForNode);
    // Hands the loaded properties to the state change listeners after the superclass has applied
    // them.
    notifyAllStateChangeListener(null, propertiesForNode);
  }

	@Override
	public void run(SubsequentProcess process) {
		// Clears the repeat answers from an earlier run so that conflict questions are asked
		// again.
		reset();
		final EncryptProcessFormular encryptFormular = (EncryptProcessFormular) form;

		buildWorkingResult();

		final Document documentInstance = Document.getInstance();
		// When the special target folder cannot be written, canMoveToTargetFolder has already
		// marked every result ERROR; the run ends as cancelled, with the number of results passed
		// as the error count (3 files give 3 errors).
		if (!canMoveToTargetFolder(encryptFormular)) {
			finished(process, true, documentInstance.getWorkingResults().size());
			return;
		}

		documentInstance.notifyProgressListeners(ECardProgressListener.ProgressType.ENCRYPT_CONTENT, -1);

		int errorCounter = 0;
		boolean cancelled = false;
		List<WorkingResult> workingResultList = documentInstance
				.getWorkingResults();

		// A null answer from the form is handled like false, so files are encrypted one at a time.
		Boolean createZipArchiv = ((SelectEncryptTargetFolderFormular) form)
				.createZipArchiv();
		if ((createZipArchiv != null) && createZipArchiv) {
			// A failed zip run counts as exactly one error and a cancel, however many files were
			// in the archive.
			if (!runZipProcessWasSuccessfully(documentInstance)) {
				errorCounter++;
				cancelled = true;
			}
		} else {
			for (WorkingResult workingResult : workingResultList) {

				if (!checkSourceFileBeforeProcess(workingResult,
						encryptFormular.getTargetFolderType())) {
					// Once cancelled is true it stays true; a failed check only sets it when the
					// last reported error is an abort error, otherwise the file simply counts as
					// an error.
					cancelled = cancelled || documentInstance.getLastReportedErrorObject()
							.abortError();
					errorCounter++;
					continue;
				} else {
					// Clears the error object on success so that a later failed check does not
					// read a stale error.
					documentInstance.resetLastErrorObject();
				}

				// After a cancel, each remaining file is not encrypted but is reported as
				// FILE_CANCELLED and marked ABORTED.
				if (cancelled) {
					documentInstance.reportError(ErrorCode.FILE_CANCELLED,
							false, workingResult.getSourceFile());
					workingResult.setCurrentState(WorkingResult.Status.ABORTED);
				} else { // no error or cancelled

					workingResult
							.setCurrentState(WorkingResult.Status.WORKING);
					// false means the user cancelled or skipped, dismissed the password dialog, or
					// the file exists or is in use; any of these aborts all following files. A
					// general failure returns true with state ERROR and is counted just below.
					if (!encrypt(encryptFormular, workingResult)) {
						cancelled = true;
						continue;
					}
					if (workingResult.getCurrentState().equals(
							WorkingResult.Status.ERROR)) {
						errorCounter++;
					}

					notifyProgressListener(null, workingResultList);
				}
			}
		}

		// The subsequent process is called before the sources are deleted, so it still sees the
		// original files.
		displayFinishDialog(cancelled, errorCounter);

		state = WorkingState.CALLING_SUBSEQUENT_PROCESS;
		if (process != null) {
			super.callSubsequentProcess(process);
		}

		deleteOriginalFiles(workingResultList, createZipArchiv, cancelled);

		state = WorkingState.FINISHED;
		notifyProgressListener(null, workingResultList);
		notifyAllStateChangeListener(null, workingResultList);
		parent.isFinished(true);
	}

	/**
	 * Deletes sources only if the run was not cancelled and the config asks for it. In zip mode
	 * every existing source that was zipped is deleted. Otherwise a source is deleted only when its first result
	 * entry is non-null.
	 */
	private void deleteOriginalFiles(List<WorkingResult> workingResultList,
			Boolean createZipArchiv, boolean cancelled) {
		if (cancelled) {
			return;
		}

		EncryptConfig config = (EncryptConfig) parent.getConfig();

		if (!config.useDeleteSource()) {
			return;
		}

		for (WorkingResult workingResult : workingResultList) {
			DetachableFile sourceFile = workingResult.getSourceFile();
			LOG.debug("source file to delete : {}", sourceFile);
			if ((sourceFile != null) && sourceFile.exists()) {
				// In zip mode only results that reached ZIPPED are deleted; files that were
				// missing, aborted during renaming or never added keep their sources.
				if (Boolean.TRUE.equals(createZipArchiv)) {
					if (!WorkingResult.Status.ZIPPED.equals(workingResult.getCurrentState())) {
						continue;
					}
					if(!sourceFile.delete()) {
						LOG.info("could not delete file: {}", sourceFile);
					}
				} else {
					// The first result file is the stored encrypted copy added by addResultFile; a
					// null entry means nothing was stored, so the source is kept.
					File targetFile = workingResult.getResult().get(0);
					LOG.debug("target file: {}", targetFile);
					if (targetFile == null) {
						continue;
					}

					if(sourceFile.delete()) {
						LOG.info("source file deleted : {}", sourceFile);
					} else {
						LOG.debug("could not delete folder: {}", sourceFile);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when encrypt returned true and the archive did not end in ERROR. The
	 * archive is wrapped as an extra WorkingResult appended to the shared list, so it appears in
	 * progress reports and in the deletion loop of run.
	 */
	private boolean runZipProcessWasSuccessfully(Document documentInstance) {
		final EncryptProcessFormular encryptFormular = (EncryptProcessFormular) form;

		List<WorkingResult> workingResultList = documentInstance
				.getWorkingResults();
		File zipFile = createZipArchiv(workingResultList);
		if (zipFile == null) {
			WorkingResult.Status status = WorkingResult.Status.ERROR;
			// A null repeat answer occurs, for example, when the save dialog was closed, because
			// createZipArchiv clears lastRepeat; a null or CANCEL answer aborts every file, while
			// any other answer marks them ERROR.
			if ((lastRepeat == null) || lastRepeat.equals(Repeat.CANCEL)) {
				status = WorkingResult.Status.ABORTED;
			}
			for (WorkingResult workingResult : workingResultList) {
				documentInstance.reportError(ErrorCode.FILE_CANCELLED, false,
						workingResult.getSourceFile());
				workingResult.setCurrentState(status);
			}

			return false;
		} else {
			DetachableFile detachableFile = new DetachableFile(zipFile);
			WorkingResult zipWorking = new WorkingResult(detachableFile);
			zipWorking.setCurrentState(WorkingResult.Status.WORKING);
			zipWorking.setZipped(true);
			workingResultList.add(zipWorking);

			if (!checkSourceFileBeforeProcess(zipWorking,
					encryptFormular.getTargetFolderType())) {
				// The archive is not encrypted if the check fails, so the plain archive is removed
				// at once.
				if (!zipFile.delete()) {
					LOG.debug("{}{}", zipFile.getAbsolutePath(), " konnte nicht geloescht werden");
				}
				return false;
			}

			boolean result = encrypt(encryptFormular, zipWorking)
					&& !WorkingResult.Status.ERROR.equals(zipWorking.getCurrentState());
			notifyProgressListener(null, workingResultList);
			try {
				// The unencrypted archive is removed whether or not encryption succeeded.
				Files.delete(zipFile.toPath());
			} catch (IOException e) {
				LOG.debug("konnte {}{}", zipFile.getAbsolutePath(), " nicht loeschen");
			}
			return result;
		}
	}

	/**
	 * The expected output name is the source path plus ".enz" for a password or ".p7m" for
	 * certificates, e.g. report.pdf becomes report.pdf.enz; it is passed on so that conflicts in
	 * the target folder can be asked about first.
	 */
	private boolean encrypt(EncryptProcessFormular encryptFormular,
			WorkingResult workingResult) {
		String target = workingResult.getSourceFile()
				+ (Boolean.TRUE.equals(encryptFormular.usePassword()) ? ".enz"
						: ".p7m");
		Repeat currentRepeat = canMoveDocumentsToTargetFolder(
				encryptFormular.getTargetFolderType(),
				encryptFormular.getTargetFolder(),
				encryptFormular.getLocalCopyFolder(),
				workingResult.getSourceFile(), target, false, false);

		// Cancel is read from the remembered lastRepeat, while skip comes from this file's own
		// answer; both mark the file ABORTED and return false, which makes run abort all later
		// files.
		if (Repeat.CANCEL == lastRepeat) {
			workingResult.setCurrentState(WorkingResult.Status.ABORTED);
			return false;
		} else if (Repeat.SKIP.equals(currentRepeat)
				|| Repeat.SKIP_ALL.equals(currentRepeat)) {
			workingResult.setCurrentState(WorkingResult.Status.ABORTED);
			return false;
		}

		try {
			File encryptedFiles = null;
			if (Boolean.TRUE.equals(encryptFormular.usePassword())) {
				encryptedFiles = passwordEncryption(encryptFormular,
						workingResult);
			} else {
				encryptedFiles = certificateEncryption(encryptFormular,
						workingResult);
			}
			// The helpers return a temporary file only on success; null comes only from a
			// dismissed password dialog.
			if (encryptedFiles != null) {
				return true;
			}
			workingResult.setCurrentState(WorkingResult.Status.ABORTED);
			return false;
		} catch (FileExistException | FileInUseException ex) {
			LOG.info(ex, ex);
			workingResult.setCurrentState(WorkingResult.Status.ABORTED);
			return false;
		} catch (Exception ex) {
			LOG.error(ex, ex);
			workingResult.setCurrentState(WorkingResult.Status.ERROR);
			return true;
		} finally {
			// Runs on every path, so each outcome is reported to the progress listeners.
			notifyProgressListener(null, workingResult);
		}

	}

	/**
	 * Every ENCRYPT key provider gives one recipient certificate. The source is encrypted into the
	 * temp folder as name plus ".p7m" using the provider name "BC", then the result is moved to
	 * the target and recorded. Any failure sets ERROR and is rethrown as an IOException that
	 * carries only the message.
	 */
	private File certificateEncryption(EncryptProcessFormular encryptFormular,
			WorkingResult workingResult) throws IOException,
			FileInUseException, FileExistException {
		List<KeyProvider> keyProviderList = encryptFormular
				.getKeyProvider(KeyUsage.ENCRYPT);
		List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
		for (KeyProvider keyProvider : keyProviderList) {
			X509Certificate certificate = keyProvider.getCertificate();
			certificateList.add(certificate);
		}
		File sourceFile = workingResult.getSourceFile();
		File tempEncryptFile = new File(getTempFolder(), sourceFile.getName()
				+ ".p7m");

		try {
			EncryptFunction.certificateEncryption(certificateList, sourceFile,
					tempEncryptFile, "BC");

			File storeFile = moveResultDocumentToTargetFolder(encryptFormular,
					workingResult.getSourceFile(), tempEncryptFile, false,
					false, false);
			// The stored file, not the temporary one, becomes the result that deleteOriginalFiles
			// checks later.
			workingResult.addResultFile(storeFile);

			workingResult.setCurrentState(WorkingResult.Status.FINISHED);

			Document
					.getInstance()
					.reportError(ErrorCode.FILE_PROCESSED, true,
							workingResult.getSourceFile());
			notifyProgressListener(null, workingResult);
			// The temporary file is returned; callers only test it for null.
			return tempEncryptFile;
		} catch (Exception ex) {
			LOG.error("", ex);
			workingResult.setCurrentState(WorkingResult.Status.ERROR);
			notifyProgressListener(null, workingResult);
			throw new IOException(ex.getMessage());
		}
	}

	private File passwordEncryption(EncryptProcessFormular encryptFormular,
			WorkingResult workingResult) throws IOException,
			FileInUseException, FileExistException {
		// The dialog is shown and then queried; if the user declines, null is returned before any
		// file is read or written.
		PasswordDialog encryptPasswordDialog = new PasswordDialog(
				workingResult.getSourceFile().getName(), true);
		encryptPasswordDialog.setVisible(true);

		if (!encryptPasswordDialog.usePassword()) {
			return null;
		}
		File sourceFile = workingResult.getSourceFile();
		File tempEncryptFile = new File(getTempFolder(), sourceFile.getName()
				+ ".enz");

		try {
			EncryptFunction.passwordEncryption(
					encryptPasswordDialog.getPassword(), sourceFile,
					tempEncryptFile);

			File storeFile = moveResultDocumentToTargetFolder(encryptFormular,
					workingResult.getSourceFile(), tempEncryptFile, false,
					false, false);
			workingResult.addResultFile(storeFile);

			workingResult.setCurrentState(WorkingResult.Status.FINISHED);

			Document
					.getInstance()
					.reportError(ErrorCode.FILE_PROCESSED, true,
							workingResult.getSourceFile());
			notifyProgressListener(null, workingResult);
			return tempEncryptFile;
		} catch (Exception ex) {
			LOG.error("", ex);
			workingResult.setCurrentState(WorkingResult.Status.ERROR);
			notifyProgressListener(null, workingResult);
			throw new IOException(ex.getMessage());
		}

	}

	/**
	 * Asks for the archive file, checks it against the target folder, then copies every source
	 * into it under its bare file name. It returns null on cancel, skip, an unwritable folder, a
	 * failure or zero entries, reporting CANNOT_CREATE_ZIP on the user-driven exits.
	 */
	private File createZipArchiv(List<WorkingResult> workingResultList) {

		lastRepeat = null;
		ZipOutputStream zout = null;

		File zipFile = null;
		zipEntries = 0;

		// Ask the user for the zip archive file until one is chosen or the dialog is cancelled
		try {

			// chooseZipArchivFile returns null only when the dialog was not approved, and it sets
			// the flag then, so this loop ends after one dialog.
			while ((zipFile == null) && !cancelCreateZipFile) {
				zipFile = chooseZipArchivFile();
			}

			// Did not get a file because the user aborted
			if (zipFile == null) {
				cancelCreateZipFile = false;
				Document.getInstance().reportError(ErrorCode.CANNOT_CREATE_ZIP,
						true);
				return null;
			}

			// The archive is checked for conflicts like any other output, using its own name as
			// the target name.
			final Repeat currentRepeat = canMoveDocumentsToTargetFolder(
					((SelectTargetFolderFormular) form).getTargetFolderType(),
					((SelectTargetFolderFormular) form).getTargetFolder(),
					((SelectTargetFolderFormular) form).getLocalCopyFolder(),
					zipFile, zipFile.getName(), false, false);

			if (Repeat.CANCEL == lastRepeat) {
				Document.getInstance().reportError(ErrorCode.CANNOT_CREATE_ZIP,
						true);
				return null;
			} else if (Repeat.SKIP.equals(currentRepeat)
					|| Repeat.SKIP_ALL.equals(currentRepeat)) {
				Document.getInstance().reportError(ErrorCode.CANNOT_CREATE_ZIP,
						true);
				return null;
			}

			OutputStream ostr = new FileOutputStream(zipFile);

			buffer = new byte[512];

			zout = new ZipOutputStream(ostr);

			// Iterate the WorkingResults and add them to the archive
			for (WorkingResult workingResult : workingResultList) {
				try (InputStream in = new FileInputStream(
						workingResult.getSourceFile());) {
					ZipEntry e = new ZipEntry(workingResult.getSourceFile()
							.getName());
					zout.putNextEntry(e);

					int len = 0;

					while ((len = in.read(buffer)) != -1) {
						zout.write(buffer, 0, len);
					}

					zout.closeEntry();
					workingResult.setCurrentState(WorkingResult.Status.ZIPPED);
					zipEntries++;
				} catch (FileNotFoundException fnfe) {
					// A missing source only marks that file ERROR; the loop goes on with the next
					// one.
					LOG.info(fnfe, fnfe);

					Document.getInstance().reportError(
							ErrorCode.FILE_NOT_FOUND, true,
							workingResult.getSourceFile());
					workingResult.setErrorObject(Document.getInstance()
							.getLastReportedErrorObject());
					workingResult.setCurrentState(WorkingResult.Status.ERROR);
				} catch (ZipException ex) {
					LOG.info(ex, ex);

					if (ex.getMessage().startsWith("duplicate entry")) {
						zipEntryExist(workingResult, zout);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// The inner catch already handles a missing source, so this catch only sees the
			// archive itself failing to open, reported as an unwritable parent folder.
			Document.getInstance().reportError(ErrorCode.CANNOT_WRITE_TO_FOLDER,
					true, zipFile.getAbsoluteFile().getParent());
			for (WorkingResult workingResult : workingResultList) {
				workingResult.setErrorObject(Document.getInstance()
						.getLastReportedErrorObject());
			}
			zipFile = null;
		} catch (IOException ex) {
			// Other read or write errors stop the whole loop; resetting zipEntries makes the code
			// below delete the partial archive and return null.
			Document.getInstance().reportError(ErrorCode.UNKNOWN, true, zipFile.getAbsolutePath());
			for (WorkingResult workingResult : workingResultList) {
				workingResult.setErrorObject(Document.getInstance()
						.getLastReportedErrorObject());
			}
			zipEntries = 0;
		} finally {
			if (zout != null) {
				try {
					zout.close();
				} catch (IOException t) {
					LOG.error("Error closing stream:", t);
				}
			}
		}

		// E.g. when every source is missing, the empty archive is deleted, with deleteOnExit as a
		// fallback, and null is returned.
		if (zipEntries == 0) {
			LOG.error("Es wurden keine Dateien in das Zip-Archiv eingebunden");
			if (zipFile != null) {
				try {
					Files.delete(zipFile.toPath());
				} catch (IOException e) {
					LOG.debug("{}{}", zipFile.getAbsolutePath(), " konnte nicht geloescht werden");
					zipFile.deleteOnExit();
				}
			}
			zipFile = null;
		}
		return zipFile;
	}

	/**
	 * Asks how to resolve a duplicate entry name. Rename retries with the prefixed name, cancel
	 * marks the file ABORTED, and any other answer ends the loop without adding the file. A second
	 * duplicate recurses with a new prefix; an IOException of another kind shows the dialog again.
	 */
	private void zipEntryExist(WorkingResult workingResult,
			ZipOutputStream zout) {
		boolean ready = false;

		countExistZip++;

		do {
			RenameFileDialog dialog = new RenameFileDialog(
					workingResult.getSourceFile(), true);
			Repeat tmpRepeat = dialog.showDialog();

			File copyFile = null;
			switch (tmpRepeat) {
			case ZIP_ENTRY_RENAME:
				// Only the name of this File is used, as the new entry name, e.g. "(1)a.txt".
				copyFile = new File("(" + countExistZip + ")"
						+ workingResult.getSourceFile().getName());
				break;
			case CANCEL:
				copyFile = null;
				workingResult.setCurrentState(WorkingResult.Status.ABORTED);
				break;
			default:
				break;
			}

			if (copyFile != null) {
				try (InputStream in = new FileInputStream(
						workingResult.getSourceFile());) {
					ZipEntry e = new ZipEntry(copyFile.getName());
					zout.putNextEntry(e);

					int len = 0;

					while ((len = in.read(buffer)) != -1) {
						zout.write(buffer, 0, len);
					}

					zout.closeEntry();
					workingResult.setCurrentState(WorkingResult.Status.ZIPPED);
					zipEntries++;
					ready = true;

				} catch (IOException ex) {
					LOG.info(ex, ex);

					if (ex.getMessage().startsWith("duplicate entry")) {
						zipEntryExist(workingResult, zout);
						ready = true;
					}
				}
			} else {
				ready = true;
			}
		} while (!ready);

	}

	/**
	 * Opens a save dialog that starts in the first selected file's path or in the special target
	 * folder, and preselects the last chosen name resolved against that place. It appends ".zip"
	 * when the name lacks it ("backup" becomes "backup.zip") and stores the chosen path as
	 * last_filename.
	 */
	private File chooseZipArchivFile() {
		EncryptProcessFormular encryptFormular = (EncryptProcessFormular) form;
		File lastDir = null;
		if (encryptFormular.getTargetFolderType().equals(
				TargetFolderType.sameAsSourceFolder)) {
			lastDir = encryptFormular.getSelectedFiles().get(0).getFile()
					.getAbsoluteFile();
		} else if (encryptFormular.getTargetFolderType().equals(
				TargetFolderType.oneSpecial)) {
			lastDir = new File(encryptFormular.getTargetFolder());
		}

		JFileChooser chooser = new JFileChooser() {

			private static final long serialVersionUID = 1L;

			@Override
			public Icon getIcon(File f) {
				// Prefers the platform's icon and falls back to the chooser's own icon when none
				// is given.
				Icon fileIcon = FileSystemView.getFileSystemView().getSystemIcon(f);
				if (fileIcon == null) {
					fileIcon = super.getIcon(f);
				}
				return fileIcon;
			}
		};

		if (lastDir != null) {
			chooser.setCurrentDirectory(lastDir);
		}
		if (getParent().getCurrentStep().getApplicationProperties()
				.getProperty("last_filename", null) != null) {
			if (lastDir != null) {
				chooser.setSelectedFile(new File(lastDir, getParent()
						.getCurrentStep().getApplicationProperties()
						.getProperty("last_filename", null)));
			} else {
				chooser.setSelectedFile(new File(getParent().getCurrentStep()
						.getApplicationProperties()
						.getProperty("last_filename", null)));
			}
		}

		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				// Folders stay visible so the user can browse; the extension check here ignores
				// case.
				String name = f.getName().toLowerCase();
				if (f.isDirectory()) {
					return true;
				}
				return name.endsWith(".zip");
			}

			@Override
			public String getDescription() {
				return ".ZIP"; //$NON-NLS-1$
			}
		});

		chooser.setMinimumSize(Document.getInstance().getFrame()
				.getMinimumSize());
		chooser.setPreferredSize(GUIUtils
				.createRelativeToParent(Document.getInstance().getFrame()
						.getMinimumSize()));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(Messages
				.getString("step.selecttargetfolder.targetdir.choosezipFolder")); //$NON-NLS-1$

		File returnFile = null;
		if (chooser.showSaveDialog(Document.getInstance().getFrame()) == JFileChooser.APPROVE_OPTION) {

			if (!(chooser.getSelectedFile().getName().endsWith(".zip"))) { //$NON-NLS-1$
				File chooserFile = chooser.getSelectedFile();
				returnFile = new File(chooserFile.getAbsolutePath() + ".zip");
			} else {
				returnFile = chooser.getSelectedFile();
			}

			getParent()
					.getCurrentStep()
					.setApplicationProperty("last_filename",
							returnFile.getPath());
		} else {
			cancelCreateZipFile = true;
		}

		return returnFile;
	}

  @Override
  public SubsequentProcess getDefaultSubsequentProcess() {
    // Looks the process up in the global config by the parent's subsequent process UID.
    return Config.getInstance().getSubsequentProcess(parent.getSubsequentProcessUID());
  }


  @Override
  public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
    // Enables three keys: the step's own licence key, the subsequent process settings, and the
    // step key with "/encryptalgorithm" added.
    HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<>();
    processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
    processLicenceTypes.put(Licence.Keys.general_actions_settings_subsequentprocess.toString(), LicenceTyp.enable);
    processLicenceTypes.put(getLicenceTypKey()+"/encryptalgorithm", LicenceTyp.enable);
    return processLicenceTypes;
  }

	/**
	 * Only the oneSpecial target type is checked for write access here; every other type passes at
	 * once.
	 */
	private boolean canMoveToTargetFolder(EncryptProcessFormular encryptFormular) {
		if (encryptFormular.getTargetFolderType() != TargetFolderType.oneSpecial) {
			return true;
		}
		if (Utils.canWrite(encryptFormular.getTargetFolder())) {
			return true;
		}

		Document documentInstance = Document.getInstance();
		documentInstance.reportError(ErrorCode.CANNOT_WRITE_TO_FOLDER, false,
				encryptFormular.getTargetFolder());

		List<WorkingResult> workingResultList = documentInstance
				.getWorkingResults();

		for (WorkingResult workingResult : workingResultList) {
			// All results share the one reported error object and are marked ERROR.
			workingResult.setErrorObject(documentInstance
					.getLastReportedErrorObject());
			workingResult.setCurrentState(WorkingResult.Status.ERROR);
		}

		return false;
	}

	private void reset() {
		// lastRepeat and fullRepeat are the inherited remembered answers; clearing both makes each
		// conflict prompt appear again.
		lastRepeat = null;
		fullRepeat = null;
		Document.getInstance().resetLastErrorObject();
	}

	/**
	 * Early-exit version of the end of run: it shows the finish dialog, calls the subsequent
	 * process and notifies listeners, but never deletes the source files.
	 */
	private void finished(SubsequentProcess process, boolean cancelled,
			int errorCounter) {
		Document documentInstance = Document.getInstance();
		List<WorkingResult> workingResultList = documentInstance
				.getWorkingResults();

		documentInstance
				.notifyProgressListeners(ECardProgressListener.ProgressType.ENCRYPT_CONTENT, 1);

		displayFinishDialog(cancelled, errorCounter);

		state = WorkingState.CALLING_SUBSEQUENT_PROCESS;
		if (process != null) {
			super.callSubsequentProcess(process);
		}

		state = WorkingState.FINISHED;
		notifyProgressListener(null, workingResultList);
		notifyAllStateChangeListener(null, workingResultList);
		parent.isFinished(true);
	}

}
