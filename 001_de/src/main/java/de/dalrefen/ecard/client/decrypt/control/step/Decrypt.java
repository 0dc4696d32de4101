/*
 * Decrypts each queued working result, either from a certificate-encrypted CMS file using a key
 * provider or from a password-protected ZIP, and moves the decrypted files into the chosen target
 * folder. run drives the flow: it checks the target folder, decrypts and moves each file, and can
 * unpack moved ZIP archives, adding their results to the list. It then shows the finish dialog,
 * calls the subsequent process and optionally deletes the source files. Progress, errors and the
 * working result list live in the Document singleton. Document.getLastReportedErrorObject is read
 * right after each reportError call to attach the error or decide whether to abort.
 */
package de.dalrefen.ecard.client.decrypt.control.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.WorkingResult.Status;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.decrypt.DecryptFunction;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptConfig;
import de.dalrefen.ecard.client.decrypt.gui.step.DecryptView;
import de.dalrefen.ecard.client.decrypt.model.formular.process.DecryptProcessFormular;
import de.dalrefen.ecard.client.gui.dialog.PasswordDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.DetachableFile;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.dalrefen.ecard.client.model.error.FileExistException;
import de.dalrefen.ecard.client.model.error.FileInUseException;
import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.licence.Licence.Keys;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.dalrefen.gov2.jca_provider.CipherNotYetInitializedException;
import de.dalrefen.gov2.jca_provider.CipherPINInputCancelledException;
import de.dalrefen.gov2.jca_provider.CipherRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.CipherWrongPINException;
import de.drariren.csl.ECardProgressListener.ProgressType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorException;

/**
 * Working step for decryption; inherited fields such as form, parent, state, lastRepeat and
 * fullRepeat carry the step's configuration and the user's earlier repeat answers.
 */
public class Decrypt extends WorkingStep {

	private final static Logger LOG = LogManager.getLogger(Decrypt.class);

	/**
	 * Registers the step under StepName.decrypt through the superclass.
	 */
	public Decrypt() {
		super(StepName.decrypt);
	}

	/**
	 * Builds the view bound to this step and keeps it in the inherited viewPanel.
	 */
	public void setJComponent() {
		viewPanel = new DecryptView(this);
	}

	@Override
	public void setDefaults(XMLProperties propertiesForNode) {
		super.setDefaults(propertiesForNode);
		// After the superclass has read its defaults, every state change listener gets the same
		// properties node, with null as the first argument.
		notifyAllStateChangeListener(null, propertiesForNode);
	}

	public void run(SubsequentProcess process) {
		// Clears repeat answers from an earlier run, so a CANCEL or SKIP_ALL answer does not carry
		// over into this one.
		reset();
		
		DecryptProcessFormular decryptFormular = (DecryptProcessFormular) form;

		buildWorkingResult();
		Document documentInstance = Document.getInstance();
		// A writable target is checked once for all files; if it fails, every result is already
		// marked ERROR and finished ends the step without touching any file.
		if (!canMoveToTargetFolder(decryptFormular)) {
			finished(process, documentInstance.getWorkingResults().size());
			return;
		}

		Document.getInstance().notifyProgressListeners(
				ProgressType.DECRYPT_CONTENT, -1);

		List<WorkingResult> workingResultList = documentInstance
				.getWorkingResults();
		int errorCounter = 0;
		boolean cancelled = false;

		// The size is read on every pass because unpacked ZIP results are inserted into this same
		// list during the loop.
		for (int i = 0; workingResultList != null
				&& i < workingResultList.size(); i++) {
			// Clears the last error so the checks below only see an error reported for this item.
			documentInstance.resetLastErrorObject();

			WorkingResult workingResult = workingResultList.get(i);

			// Once a run is cancelled, every later item is only reported as cancelled and marked
			// ABORTED, and nothing else is done with it.
			if (cancelled) {
				documentInstance.reportError(ErrorCode.FILE_CANCELLED, false,
						new Object[]{workingResult.getSourceFile()});
				workingResult.setCurrentState(Status.ABORTED);
			} else if (!checkSourceFileBeforeProcess(workingResult,
					decryptFormular.getTargetFolderType())) {
				// Whether a failed source check stops the run depends on the abort flag of the
				// error that the check reported.
				cancelled = documentInstance.getLastReportedErrorObject()
						.abortError();
				errorCounter++;
				continue;
			} else {

				workingResult.setCurrentState(Status.WORKING);

				// Test, ob Datei geschrieben werden kann und erzeuge das
				// Zielverzeichnis
				String resultFileName = getResultFileName(workingResult);
				Repeat currentRepeat = canMoveToTargetFolder(decryptFormular,
						workingResult, resultFileName);
				if (Repeat.CANCEL == lastRepeat) {
					cancelled = true;
					errorCounter++;
				} else if (Repeat.SKIP.equals(currentRepeat)
						|| Repeat.SKIP_ALL.equals(currentRepeat)) {
					// SKIP and SKIP_ALL count this file as failed but leave cancelled unchanged,
					// so the loop goes on with the next file.
					errorCounter++;
					continue;
				} else {
					List<File> decryptedDcuments = null;
					try {
						// Only an explicit TRUE selects the password path; null goes to
						// keyDecryption, where getKeyProvider returns null and the file fails with
						// WRONG_KEY.
						if (Boolean.TRUE.equals(decryptFormular
								.usePassword())) {
							decryptedDcuments = passwordDecryption(workingResult);
						} else {
							decryptedDcuments = keyDecryption(
									decryptFormular, workingResult);
						}
					} catch (CMSException ex) {
						// A CMSException is turned into a PIN or key error code and stops all
						// remaining files, since a wrong or cancelled PIN would fail them the same
						// way.
						reportError(ex);
						cancelled = true;
						errorCounter++;
					} catch (Exception ex) {
						// Other failures from the helpers have already set this item's state and
						// error object, so they are only logged and the loop moves to the next
						// file.
						LOG.error("", ex);
						cancelled = false;
						errorCounter++;
						continue;
					}

					// passwordDecryption returns null after both password attempts fail; that case
					// and an empty list end in ERROR further down.
					if (decryptedDcuments != null && !decryptedDcuments.isEmpty()) {
						// Entschlüsselten Dateien ins Zielverzeichnis
						// verschieben
						try {
							Boolean extractZipArchiv = decryptFormular.extractZipArchiv();
							if (extractZipArchiv == null || extractZipArchiv) {
								for (File decryptedFile : decryptedDcuments) {
									File resultFile;
									// Decrypted .zip files use the nine-argument move overload
									// with its last flag set; every other file uses the
									// seven-argument one.
									if (decryptedFile.getName().toLowerCase().endsWith(".zip")) {
										resultFile = moveResultDocumentToTargetFolder(decryptFormular, 
												workingResult.getSourceFile(), decryptedFile, resultFileName,
													false, false, false, false, true);

									} else {
										resultFile = moveResultDocumentToTargetFolder(decryptFormular, 
												workingResult.getSourceFile(), decryptedFile, resultFileName,
													false, false, false);
									}
									// Erfolg eintragen
									if (resultFile != null) {
										workingResult.addResultFile(resultFile);
									}
								}
								
								workingResult.setCurrentState(Status.FINISHED);
								documentInstance.reportError(ErrorCode.FILE_PROCESSED, true,
										new Object[]{workingResult.getSourceFile()});
								notifyProgressListener(null, workingResult);
								
								// The unpack step runs if any result file of this item ends in
								// .zip.
								boolean isZip = false;
								for (File resultFile : workingResult.getResult()) {
									if (resultFile.getName().toLowerCase().endsWith(".zip")) {
										isZip = true;
									}
								}

								if (isZip) {
									// Unpacks each archive next to its moved copy and returns one
									// new result per archive, with the archive as source.
									List<WorkingResult> extractedResults = extractZipArchiv(workingResult, decryptFormular);

									// An aborting error from unpacking cancels the rest of the
									// run, and no results are inserted.
									if (documentInstance.getLastReportedErrorObject() != null
											&& documentInstance
													.getLastReportedErrorObject()
													.abortError()) {
										cancelled = true;
										continue;
									} else if (extractedResults != null && extractedResults.isEmpty()) {
										WorkingResult tmpResult = new WorkingResult();
										tmpResult.setCurrentState(Status.ERROR);
										ErrorObject errorObject = new ErrorObject();
										errorObject.setErrorMessage(
												MessageFormat.format(Messages.getString("step.decrypt.error.unzip"), //$NON-NLS-1$
														workingResult.getResult().get(0)));
										errorObject.setErrorCode(ErrorCode.CANNOT_UNZIP);
										tmpResult.setErrorObject(errorObject);
										extractedResults.add(tmpResult);
										// Together with the loop's own increment this moves past
										// the inserted entry: for current index 3, i becomes 4,
										// results go in at 4 and the next pass reads index 5, so a
										// single unpacked result is listed but not decrypted
										// again.
										i++;
										errorCounter++;
									} else {
										workingResult.setCurrentState(Status.UNZIPPED);
										i++;
									}
									workingResultList.addAll(i, extractedResults);
								}
								notifyProgressListener(null, workingResult);

							} else {

								for (File decryptedFile : decryptedDcuments) {
									File resultFile = moveResultDocumentToTargetFolder(decryptFormular, 
											workingResult.getSourceFile(), decryptedFile, resultFileName,
												false, false, false);
									// Erfolg eintragen
									if (resultFile != null) {
										workingResult.addResultFile(resultFile);
									}
								}
								
								workingResult.setCurrentState(Status.FINISHED);
								documentInstance.reportError(ErrorCode.FILE_PROCESSED, true,
										new Object[]{workingResult.getSourceFile()});
								notifyProgressListener(null, workingResult);
							}

						} catch (FileExistException | FileInUseException ex) {
							LOG.error(ex, ex);
							cancelled = true;
							errorCounter++;
							workingResult.setCurrentState(Status.ABORTED);
						} catch (Exception ex) {
							// Any other failure reports UNKNOWN, and the run stops only if that
							// error object asks to abort.
							LOG.error(ex, ex);
							errorCounter++;
							documentInstance.reportError(ErrorCode.UNKNOWN,
									true, new Object[0]);
							workingResult.setErrorObject(documentInstance
									.getLastReportedErrorObject());
							cancelled = documentInstance
									.getLastReportedErrorObject().abortError();
						} finally {
							// Listeners are told about this item even when moving or unpacking
							// failed.
							notifyProgressListener(null, workingResult);
						}

					} else {
						workingResult.setCurrentState(Status.ERROR);
					}
				}
			}
		}

		displayFinishDialog(cancelled, errorCounter);

		// Source files are deleted only after the subsequent process has run, so that process
		// still finds them.
		state = WorkingState.CALLING_SUBSEQUENT_PROCESS;

		if (process != null) {
			super.callSubsequentProcess(process);
		}
		
		boolean extractZip = (decryptFormular.extractZipArchiv() != null && decryptFormular.extractZipArchiv());
		// Runs after the results are final, so the UNZIPPED state decides whether moved archives
		// are removed.
		deleteOriginalFiles(workingResultList, extractZip, cancelled);
		
		state = WorkingState.FINISHED;
		notifyProgressListener(null, workingResultList);

		notifyAllStateChangeListener(null, workingResultList);

		// Reports completion to the owning process.
		parent.isFinished(true);
	}
	
	
	/**
	 * 
	 * Falls die Optionen in den Einstellungen gesetzt sind, werden die
	 * Originaldateien geloescht.
	 * 
	 * @param workingResultList
	 *            Liste von WorkingResult
	 */
	private void deleteOriginalFiles(List<WorkingResult> workingResultList, 
			boolean extractZip, boolean cancelled) {
		// A cancelled run keeps every source file, whatever the setting says.
		if (cancelled) {
			return;
		}
		
		DecryptConfig config = (DecryptConfig) parent.getConfig();
		if (!config.useDeleteSource()) {
			return;
		}
		
		
		// Only entries with at least one result are handled, and the first result file is taken as
		// the target.
		for (WorkingResult workingResult : workingResultList) {
			DetachableFile sourceFile = workingResult.getSourceFile();
			List<File> result = workingResult.getResult();
			if (result == null || result.isEmpty()) {
				continue;
			}
			File targetFile = result.get(0);
			
			LOG.info("source file: {}", sourceFile);
			LOG.info("target file: {}", targetFile);
			
			if (sourceFile == null || targetFile == null) {
				continue;
			}
			
			// A failed delete is only logged, so the other entries are still handled; results
			// added by extractZipArchiv use the moved archive as source, so deleting a path that
			// is already gone just logs.
			try {
				Files.delete(sourceFile.toPath());
			} catch (IOException e) {
				LOG.debug("could not delete folder: {}", sourceFile);
			}

			
			// The moved archive is removed only when extraction was explicitly on, the entry was
			// unpacked and its first result ends in .zip.
			if (extractZip && Status.UNZIPPED.equals(workingResult.getCurrentState())
					&& targetFile.getName().toLowerCase().endsWith(".zip")) {
				try {
					Files.delete(targetFile.toPath());
				} catch (IOException e) {
					LOG.debug("could not delete folder: {}", targetFile);
				}
			}
		}
	}
	

	/**
	 * Maps the cause chain CMSException, then OperatorException, then a cipher exception to an
	 * error code: a cancelled PIN input gives PIN_INPUT_CANCEL, while a wrong PIN, an expired
	 * retry counter or an uninitialized cipher all give INVALID_PIN.
	 */
	private void reportError(CMSException e) {
		ErrorCode errorCode = ErrorCode.UNKNOWN;
		if (e.getCause() instanceof OperatorException) {
			OperatorException roe = (OperatorException) e.getCause();
			Throwable cause = roe.getCause();
			LOG.error(cause == null ? "" : cause.getMessage()); //$NON-NLS-1$
			if (cause instanceof CipherPINInputCancelledException) {
				errorCode = ErrorCode.PIN_INPUT_CANCEL;
			} else if (cause instanceof CipherWrongPINException) {
				errorCode = ErrorCode.INVALID_PIN;
			} else if (cause instanceof CipherRetryCounterExpiredException) {
				errorCode = ErrorCode.INVALID_PIN;
			} else if (cause instanceof CipherNotYetInitializedException) {
				errorCode = ErrorCode.INVALID_PIN;
			} else if (e.getMessage().equals("recipientInformation not found")) { //$NON-NLS-1$
				errorCode = ErrorCode.WRONG_KEY;
			}
		}

		Document.getInstance().reportError(errorCode, false, new Object[]{""});
	}

	/**
	 * Any failure to open or read the file, such as a file that is not a ZIP, gives false, which
	 * the password path treats as WRONG_KEY.
	 */
	private boolean isZIPEncytped(File file){
		boolean isEncrypted = false;
		try (	
				ZipFile zipFile = new ZipFile(file);) {
			// Reads the headers first, so a damaged file fails inside the try block and not later.
			zipFile.getFileHeaders();

			isEncrypted = zipFile.isEncrypted();
		} catch (Exception e) {
			isEncrypted = false;
		}
		return isEncrypted;
	}
	
	private void reset() {
		lastRepeat = null;
		fullRepeat = null;
		Document.getInstance().resetLastErrorObject();
	}
	
	/**
	 * Ends the step early when the target folder cannot be written: it shows the finish dialog as
	 * cancelled, passes the number of results as the error count, calls the subsequent process and
	 * deletes no source files.
	 */
	private void finished(SubsequentProcess process, int errorCounter) {
		Document documentInstance = Document.getInstance();
		List<WorkingResult> workingResultList = documentInstance
				.getWorkingResults();
		documentInstance.notifyProgressListeners(ProgressType.DECRYPT_CONTENT,
				1);
		displayFinishDialog(true, errorCounter);

		state = WorkingState.CALLING_SUBSEQUENT_PROCESS;
		if (process != null) {
			super.callSubsequentProcess(process);
		}
		state = WorkingState.FINISHED;
		notifyProgressListener(null, workingResultList);
		notifyAllStateChangeListener(null, workingResultList);
		parent.isFinished(true);
	}
	
	/**
	 * Gives a provider only when the password option is explicitly FALSE, and then takes the first
	 * one configured for DECRYPT; otherwise null.
	 */
	private KeyProvider getKeyProvider(DecryptProcessFormular decryptFormular) {
		if (Boolean.FALSE.equals(decryptFormular.usePassword())) {
			List<KeyProvider> keyProviderList = decryptFormular.getKeyProvider(KeyUsage.DECRYPT);
			return keyProviderList.get(0);
		}
		return null;
	}
	
	
	private String getResultFileName(WorkingResult workingResult) {
		String fileName = workingResult.getSourceFile().getName();
		// A name without a dot makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		return fileName.substring(0, fileName.lastIndexOf(".")); //$NON-NLS-1$
	}
	
	
	/**
	 * Only the oneSpecial target type is checked up front; on failure every working result shares
	 * the same CANNOT_WRITE_TO_FOLDER error object and ERROR state.
	 */
	private boolean canMoveToTargetFolder(DecryptProcessFormular formular) {
		// Wenn Zielverzeichnis nicht schreibbar, dann abbrechen.
		if (formular.getTargetFolderType() != TargetFolderType.oneSpecial) {
			return true;
		} 
		
		if (Utils.canWrite(formular.getTargetFolder())) {
			return true;
		} 
		
		Document documentInstance = Document.getInstance();
		documentInstance.reportError(ErrorCode.CANNOT_WRITE_TO_FOLDER, false, new Object[]{formular.getTargetFolder()});

		
		List<WorkingResult> workingResultList = documentInstance.getWorkingResults();
		for(WorkingResult workingResult : workingResultList) {
			workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
			workingResult.setCurrentState(Status.ERROR);						
		}
		return false;
	}

	


	/**
	 * Per-file check that also creates the target folder; a CANCEL, SKIP or SKIP_ALL answer marks
	 * the item ABORTED, and run decides from the returned answer.
	 */
	private Repeat canMoveToTargetFolder(DecryptProcessFormular decryptFormular,
			WorkingResult workingResult, String resultFileName) {
		Document documentInstance = Document.getInstance();
		// Test, ob Datei geschrieben werden kann und erzeuge das
		// Zielverzeichnis
		Repeat currentRepeat = canMoveDocumentsToTargetFolder(
									decryptFormular.getTargetFolderType(), 
									decryptFormular.getTargetFolder(), 
									decryptFormular.getLocalCopyFolder(), 
									workingResult.getSourceFile(), resultFileName, 
									false, false);
		if (Repeat.CANCEL == currentRepeat || Repeat.SKIP == currentRepeat
				|| Repeat.SKIP_ALL == currentRepeat) {
			workingResult.setCurrentState(Status.ABORTED);
			documentInstance.reportError(ErrorCode.FILE_CANCELLED, false,
					new Object[]{workingResult.getSourceFile()});
		}
		return currentRepeat;
	}
	

	/**
	 * For a password "ab", the second attempt uses "[a, b]"; because extractAll runs before any
	 * file is added, a failed first attempt leaves the list empty for the retry.
	 */
	private boolean decryptZip(File file, String password, List<File> decryptedFiles) {
		char[] passwordChars = password.toCharArray();
		String passwordString = Arrays.toString(passwordChars);
		
		// Zuerst wird ein Decodierungsversuch ohne Arrays.toString() gestartet.
		// Erst wenn der fehlschlägt, wird es mit Arrays.toString() weiter versucht.
		
		try {
			decrypt(file, password, decryptedFiles);
		} catch (IOException e) {
			try {
				decrypt(file, passwordString, decryptedFiles);
			} catch(IOException ex) {
				// Both attempts failed, so false tells passwordDecryption to return null.
				Document.getInstance().reportError(ErrorCode.INVALID_PIN, false, new Object[]{"Ungueltiges Passwort. Die Datei kann nicht entschluesselt werden. Bitte geben Sie ein gueltiges Passwort an!"}); //$NON-NLS-1$
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns true or throws; zip4j's ZipException is an IOException, so a wrong password lands in
	 * decryptZip's catch.
	 */
	private boolean decrypt(File file, String password, List<File> decryptedFiles)
			throws IOException{
		try (ZipFile zipFile = new ZipFile(file)) {

			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password.toCharArray());
			} 
			
			// Everything is unpacked into the temporary folder, and each header is then turned
			// into a path there, directory entries included.
			zipFile.extractAll(getTempFolder().getAbsolutePath());
			for (Object object : zipFile.getFileHeaders()) {
				File decryptedFile = new File(getTempFolder(), ((FileHeader) object).getFileName());
				// Entries whose canonical path falls outside the temporary folder are left out of
				// the returned list, so they are never moved.
				if (!decryptedFile.getCanonicalPath().startsWith(
						getTempFolder().getCanonicalPath() + File.separator)) {
					LOG.warn("Zip file entry outside of target directory: {}", //$NON-NLS-1$
							((FileHeader) object).getFileName());
					continue;
				}
				decryptedFiles.add(decryptedFile);
			} 
			return true;
		} 
	}
	
	/**
	 * Handles each result whose name contains ".zip" anywhere, so "a.zip.bak" is handled too;
	 * every archive gets its own result, with the archive as source and its parent folder as
	 * result file.
	 */
	private List<WorkingResult> extractZipArchiv(WorkingResult wr,
			SelectTargetFolderFormular formular)
			throws FileExistException, FileInUseException {

		List<WorkingResult> workingResults = new ArrayList<>();

		for (File resultFile : wr.getResult()) {
			if (resultFile.getName().toLowerCase().indexOf(".zip") != -1) { //$NON-NLS-1$

				WorkingResult workingResult = new WorkingResult(
						new DetachableFile(resultFile));

				try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(resultFile)) {
					File extractFolder = resultFile.getParentFile();
					workingResult.addResultFile(extractFolder);
					workingResult.setCurrentState(Status.WORKING);
					// The result is added before unpacking, so an archive that cannot be opened
					// still appears in the list with ERROR.
					workingResults.add(workingResult);

					@SuppressWarnings("rawtypes")
					Enumeration tempEntries = zipFile.entries();
					while (tempEntries.hasMoreElements()) {
						ZipEntry zipEntry = (ZipEntry) tempEntries
								.nextElement();
					}

					/*
					 * Einträge entpacken.
					 */
					@SuppressWarnings("rawtypes")
					Enumeration entries = zipFile.entries();
					while (entries.hasMoreElements()) {
						ZipEntry zipEntry = (ZipEntry) entries.nextElement();
						if (zipEntry.isDirectory()) {
							// Assume directories are stored parents first then
							// children.
							File subDir = new File(extractFolder,
									getPath(zipEntry.getName()));
							String subDirPath = subDir.getCanonicalPath();
							// A directory entry must resolve to the unpack folder itself or below
							// it; otherwise FileInUseException is thrown.
							if (!subDirPath.equals(extractFolder.getCanonicalPath())
									&& !subDirPath.startsWith(extractFolder.getCanonicalPath() + File.separator)) {
								throw new FileInUseException(
										"Zip file entry outside of target directory."); //$NON-NLS-1$
							}

							if (!subDir.mkdir()) {
								LOG.debug("{}{}", subDir.getAbsolutePath(), //$NON-NLS-1$
										" konnte nicht erstellt werden"); //$NON-NLS-1$
							}
							continue;
						}

						File outPutFile = new File(extractFolder,
								getPath(zipEntry.getName()));
						// A file entry must resolve strictly below the unpack folder.
						if (!outPutFile.getCanonicalPath().startsWith(
								extractFolder.getCanonicalPath() + File.separator)) {
							throw new FileInUseException(
									"Zip file entry outside of target directory."); //$NON-NLS-1$
						}

						createFolder(outPutFile.getParentFile());

						// The input stream is opened outside the try-with-resources, so it is
						// closed in the finally block, and close failures are only logged.
						InputStream istr = zipFile.getInputStream(zipEntry);
						try (OutputStream ostr = new FileOutputStream(
								outPutFile);) {

							byte[] buf = new byte[4096];

							for (int read = istr.read(buf); read != -1; read = istr
									.read(buf)) {
								ostr.write(buf, 0, read);
							}

							// When the single target folder is a URL whose scheme is not file,
							// each unpacked file is also moved there, under the archive's name
							// without its extension.
							if (TargetFolderType.oneSpecial.equals(formular
									.getTargetFolderType())
									&& formular.getTargetFolder().indexOf(
											"://") != -1 //$NON-NLS-1$
									&& formular.getTargetFolder().indexOf(
											"file:") == -1) { //$NON-NLS-1$

								String resultFileName = workingResult
										.getSourceFile()
										.getName()
										.substring(
												0,
												workingResult.getSourceFile()
														.getName()
														.lastIndexOf(".")); //$NON-NLS-1$

								moveResultDocumentToTargetFolder(formular,
										new File(getPath(zipEntry.getName())),
										outPutFile, resultFileName, false,
										false, false, true, false);

							}

							workingResult.setCurrentState(Status.FINISHED);

						} catch (IOException ex) {
							LOG.error(ex, ex);
							// A failed entry drops this archive's result from the returned list,
							// but later entries are still written; with only one archive this
							// leaves the list empty and triggers the CANNOT_UNZIP placeholder in
							// run.
							workingResults.remove(workingResult);
						} finally {
							if (istr != null) {
								try {
									istr.close();
								} catch (Exception t) {
									LOG.debug(""); //$NON-NLS-1$
								}
							}
						}
					}

				} catch (ZipException e) {
					LOG.error(e, e);
					// Only a message starting with "invalid CEN header" reports CANNOT_UNZIP;
					// other ZIP errors just mark the archive ERROR.
					if (e.getMessage().startsWith("invalid CEN header")) { //$NON-NLS-1$
						Document.getInstance().reportError(
								ErrorCode.CANNOT_UNZIP, true, new Object[0]);
						workingResult.setCurrentState(Status.ERROR);
					} else {
						workingResult.setCurrentState(Status.ERROR);
					}

				} catch (IOException e) {
					// Other I/O failures are reported as CANNOT_WRITE_TO_FOLDER and attached to
					// this archive's result.
					LOG.error(e, e);
					Document.getInstance().reportError(
							ErrorCode.CANNOT_WRITE_TO_FOLDER, true, new Object[]{""}); //$NON-NLS-1$
					workingResult.setErrorObject(Document.getInstance()
							.getLastReportedErrorObject());
					workingResult.setCurrentState(Status.ERROR);

				}
			}
		}
		return workingResults;
	}

	
	/**
	 * Recurses up to the first existing ancestor, then creates each missing level on the way back
	 * down; a failed mkdir is only logged.
	 */
	private void createFolder(File outPutFile) {
		if (!outPutFile.exists()) {
			createFolder(outPutFile.getParentFile());
			if (outPutFile.getParentFile().exists() && !outPutFile.exists()) {
				if (!outPutFile.mkdir()) {
					LOG.debug(
							"Das Verzeichnis {}{}", outPutFile.getAbsolutePath(), //$NON-NLS-1$
							" konnte nicht erstellt werden"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Strips a prefix up to a colon: "C:/dir/a.txt" gives "dir/a.txt", "C:a.txt" gives "a.txt",
	 * and "dir/a.txt" is returned unchanged.
	 */
	private String getPath(String absolutPath) {
		if (absolutPath.indexOf(":") != -1) { //$NON-NLS-1$
			if (absolutPath.indexOf("/") != -1) { //$NON-NLS-1$
				return absolutPath.substring(absolutPath.indexOf("/") + 1); //$NON-NLS-1$
			} else {
				return absolutPath.substring(absolutPath.indexOf(":") + 1); //$NON-NLS-1$
			}
		}
		return absolutPath;
	}

	public SubsequentProcess getDefaultSubsequentProcess() {
		// Looks up the subsequent process in the global Config by the owning process's UID.
		return Config.getInstance().getSubsequentProcess(
				parent.getSubsequentProcessUID());
	}

	public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
		HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<>();
		// Enables this step's own licence key and the subsequent-process settings key.
		processLicenceTypes.put(this.getLicenceTypKey(), LicenceTyp.enable);
		processLicenceTypes.put(Keys.general_actions_settings_subsequentprocess
				.toString(), LicenceTyp.enable);
		return processLicenceTypes;
	}

	
	private List<File> keyDecryption(
			DecryptProcessFormular decryptFormular,
			WorkingResult workingResult) throws Exception {
		LOG.info(""); //$NON-NLS-1$
		KeyProvider keyProvider = getKeyProvider(decryptFormular);

		Document documentInstance = Document.getInstance();
		// A missing provider or alias reports WRONG_KEY and throws IOException; run then only logs
		// it, so just this file fails.
		if (keyProvider == null) {
			LOG.warn("keyProvider is null"); //$NON-NLS-1$
			documentInstance.reportError(ErrorCode.WRONG_KEY, true, new Object[0]);
			workingResult.setCurrentState(Status.ERROR);
			workingResult.setErrorObject(documentInstance
					.getLastReportedErrorObject());
			throw new IOException(ErrorCode.WRONG_KEY.getDescription());				
		}
						
		
		String alias = keyProvider.getSelectedAlias();
		if (alias == null) {
			LOG.warn("alias is null"); //$NON-NLS-1$
			documentInstance.reportError(ErrorCode.WRONG_KEY, true, new Object[0]);
			workingResult.setCurrentState(Status.ERROR);
			workingResult.setErrorObject(documentInstance
					.getLastReportedErrorObject());
			throw new IOException(ErrorCode.WRONG_KEY.getDescription());				
		}				
		
		X509Certificate cert = keyProvider.getCertificate();	
		Key key = keyProvider.getKey();
		File sourceFile = workingResult.getSourceFile();						
		// Every file is decrypted to the same temporary name, so each output must be moved away
		// before the next file overwrites it.
		File decryptedFile = new File(getTempFolder(), "ECardEncrypt.p7m"); //$NON-NLS-1$							
		try {
			DecryptFunction.certificateDecryption(
					key, cert, sourceFile, decryptedFile);
		} catch (Exception ex) {
			// A CMSException is passed on unrecorded, so that run can map it to a PIN or key error
			// through reportError.
			if (!(ex instanceof CMSException)) {
				documentInstance.reportError(ErrorCode.UNKNOWN, true, new Object[0]);
				workingResult.setCurrentState(Status.ERROR);
				workingResult.setErrorObject(documentInstance
						.getLastReportedErrorObject());
			}
			throw ex;
		}
		
		List<File> decryptedDcuments = new ArrayList<>();
		decryptedDcuments.add(decryptedFile);
		return decryptedDcuments;
	}
	
	
	private List<File> passwordDecryption(WorkingResult workingResult) throws IOException {
		LOG.info(""); //$NON-NLS-1$
		
		Document documentInstance = Document.getInstance();
		// The password path accepts only encrypted ZIP files; anything else fails with WRONG_KEY.
		if (! isZIPEncytped(workingResult.getSourceFile())) {
			documentInstance.reportError(ErrorCode.WRONG_KEY, true, new Object[0]);
			workingResult.setCurrentState(Status.ERROR);
			workingResult.setErrorObject(documentInstance
					.getLastReportedErrorObject());
			throw new IOException(ErrorCode.WRONG_KEY.getDescription());				
		}				
	
		PasswordDialog decryptPasswordDialog = new PasswordDialog(workingResult.getSourceFile().getName(), false);
		decryptPasswordDialog.setVisible(true);
		// If the dialog is closed without a password, this file is ABORTED with PIN_INPUT_CANCEL;
		// run only logs the exception, so the next file asks again.
		if (!decryptPasswordDialog.usePassword()) {
			LOG.debug("{} : {}", Integer.valueOf(ErrorCode.PIN_INPUT_CANCEL.getReturnCode()), //$NON-NLS-1$
					ErrorCode.PIN_INPUT_CANCEL.getDescription());
			
			documentInstance.reportError(ErrorCode.PIN_INPUT_CANCEL, true, new Object[0]);
			workingResult.setCurrentState(Status.ABORTED);
			workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
			throw new IOException(ErrorCode.PIN_INPUT_CANCEL.getDescription());				
		}

		List<File> decryptedDcuments = new ArrayList<>();
		if (!decryptZip(workingResult.getSourceFile(),
				decryptPasswordDialog.getPassword(), decryptedDcuments)) {
			return null;
		}	
		
		return decryptedDcuments;
	}
}
