/*
 * Holds the user's choices for one signing run: selected files, signature formats, timestamp flag,
 * key providers, target and local-copy folders, PDF reason, location and template, and per-step
 * skip flags. Many setters keep the old value, assign the new one and call notifyAllChangeListener
 * with both, tagged with the StepName of the step the value belongs to. The copy constructor gives
 * a new form its own containers. setDefault resets the values through the same setters and removal
 * methods, so listeners receive an event for each change. The key provider methods act only for
 * KeyUsage.SIGN.
 */
package de.dalrefen.ecard.client.sign.model.formular.process.impl;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.model.HashedFile;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.impl.AbstractProcessFormular;
import de.dalrefen.ecard.client.model.keyprovider.BNotKServiceKey;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

public class SignFormular extends AbstractProcessFormular implements
		SignProcessFormular {

	/**
	 * Stays null until the first add, remove or setSelectedFiles call, so getSelectedFiles can
	 * return null; containSelectedFiles iterates it directly, and setSelectedFiles creates it
	 * before calling that method.
	 */
	private List<ProcessSignedFile> selectedFiles;
	private Boolean createTimestamp;
	private PDFSignatureType pdfSignatureType;
	private XMLSignatureType xmlSignatureType;
	private SignatureType signatureType;
	/**
	 * Per-step skip flag; a step with no entry is reported as FALSE by skipStep(StepName).
	 */
	private EnumMap<StepName, Boolean> skipStep = new EnumMap<StepName, Boolean>(
			StepName.class);
	/**
	 * Ordered providers for KeyUsage.SIGN; addKeyProvider keeps entries unique and
	 * setSelectedAlias keeps each provider at its index.
	 */
	private List<KeyProvider> keyProviderList = new ArrayList<KeyProvider>();
	private String serialnumber;
	private String targetFolder;
	private String localCopyFolder;
	private TargetFolderType targetFolderType;
	private String pdfSignatureReason;
	private String pdfSignatureLocation;
	private SignatureFieldTemplate selectedPdfTemplate;
	private SubsequentProcess currentSubsequentProcess;

	public SignFormular(){
	}

	/**
	 * New lists and a new map are built, so adding or removing entries on the copy leaves the
	 * source untouched, while the ProcessSignedFile and KeyProvider objects inside are shared. A
	 * null skip map or key list in the source becomes an empty container; a null file list stays
	 * null.
	 */
	public SignFormular(SignFormular formular){
		super(formular);
		this.selectedFiles = formular.selectedFiles != null ? new ArrayList<ProcessSignedFile>(formular.selectedFiles) : null;
		this.createTimestamp = formular.createTimestamp;
		this.pdfSignatureType = formular.pdfSignatureType;
		this.xmlSignatureType = formular.xmlSignatureType;
		this.signatureType = formular.signatureType;
		this.skipStep =  formular.skipStep != null ? 	new EnumMap<StepName, Boolean>(formular.skipStep) : 	new EnumMap<StepName, Boolean>(StepName.class);
		this.keyProviderList = formular.keyProviderList != null ? new ArrayList<KeyProvider>(formular.keyProviderList) : new ArrayList<KeyProvider>();
		this.targetFolder = formular.targetFolder;
		this.localCopyFolder = formular.localCopyFolder;
		this.targetFolderType = formular.targetFolderType;
		this.pdfSignatureReason = formular.pdfSignatureReason;
		this.pdfSignatureLocation = formular.pdfSignatureLocation;
		this.selectedPdfTemplate = formular.selectedPdfTemplate;
		this.serialnumber = formular.serialnumber;
	}

	@Override
	public void addSelectedFile(ProcessSignedFile file) {

		if (selectedFiles == null) {
			selectedFiles = new ArrayList<ProcessSignedFile>();
		}
		selectedFiles.add(file);
		// Listeners receive null as old value and the added file as new value under the
		// selectfiles step.
		notifyAllChangeListener(null, file, StepName.selectfiles);
	}

	@Override
	public List<ProcessSignedFile> getSelectedFiles() {
		return selectedFiles;
	}

	@Override
	public boolean removeSelectedFile(ProcessSignedFile fileToRemove) {
		// Creating an empty list here makes a removal before any selection return false instead of
		// failing, and leaves the list non-null afterwards.
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<ProcessSignedFile>();
		}
		// List.remove matches by equals and drops only the first match; listeners hear only of
		// actual removals.
		boolean result = selectedFiles.remove(fileToRemove);
		if (result) {
			notifyAllChangeListener(fileToRemove, null, StepName.selectfiles);
		}
		return result;
	}

	@Override
	public void removeAllFiles() {
		// Iterating a snapshot is required because removeSelectedFile shrinks selectedFiles, and
		// looping over it directly would throw ConcurrentModificationException. Each removal sends
		// its own selectfiles event.
		List<ProcessSignedFile> processSignedFiles = new ArrayList<ProcessSignedFile>();
		if (selectedFiles != null) {
			processSignedFiles.addAll(selectedFiles);
		} else {
			selectedFiles = new ArrayList<ProcessSignedFile>();
		}
		for (ProcessSignedFile psf : processSignedFiles) {

			removeSelectedFile(psf);
		}
	}

	/**
	 * Wraps each File in a new ProcessSignedFile and skips any that containSelectedFiles already
	 * finds, which also drops repeats inside the argument. Example: selection {a.pdf}, files
	 * [a.pdf, b.pdf], replaceFiles false gives {a.pdf, b.pdf}; replaceFiles true starts from an
	 * empty list and gives the same two. One event follows carrying the whole list, even when
	 * files is null.
	 */
	public void setSelectedFiles(List<File> files, boolean replaceFiles) {
		if (replaceFiles || selectedFiles == null) {
			selectedFiles = new ArrayList<ProcessSignedFile>();
		}
		if (files != null) {
			for (File file : files) {
				ProcessSignedFile processFileSeen = new ProcessSignedFile(file);
				if (!containSelectedFiles(processFileSeen)) {
					selectedFiles.add(processFileSeen);
				}
			}
		}
		notifyAllChangeListener(null, selectedFiles, StepName.selectfiles);
	}

	/**
	 * Compares crosswise: an entry matches when its main file or detached file equals the
	 * candidate's main file or detached file. Returns true at the first match, false for an empty
	 * selection.
	 */
	public boolean containSelectedFiles(ProcessSignedFile file) {
		for (ProcessSignedFile aktFile : this.selectedFiles) {

			// Falls File aus PSF existiert
			HashedFile hashedFile = file.getFile();
			if (hashedFile != null) {
				// Prüfe auf normalem Feld
				if (aktFile.getFile() != null) {
					if (aktFile.getFile().equals(hashedFile)) {
						return true;
					}
				}
				// Prüfe auf DetachedFile
				if (aktFile.getDetachedFile() != null) {
					if (aktFile.getDetachedFile().equals(hashedFile)) {
						return true;
					}
				}
			}
			// Falls DetachedFile existiert
			File detachedFile = file.getDetachedFile();
			if (detachedFile != null) {
				// Prüfe auf DetachedFile
				if (aktFile.getDetachedFile() != null) {
					if (aktFile.getDetachedFile().equals(detachedFile)) {
						return true;
					}
				}
				// Prüfe auf normalem Feld
				if (aktFile.getFile() != null) {
					if (aktFile.getFile().equals(detachedFile)) {
						return true;
					}
				}

			}

		}
		return false;
	}

	@Override
	public void createTimestamp(boolean createTimestamp) {
		// The event is sent even when the new value equals the old one.
		Boolean oldValue = this.createTimestamp;
		this.createTimestamp = createTimestamp;
		notifyAllChangeListener(oldValue, this.createTimestamp,
				StepName.options);
	}

	@Override
	public Boolean createTimestamp() {
		return this.createTimestamp;
	}

	@Override
	public void setPDFSignatureType(PDFSignatureType pdfSignatureType) {
		PDFSignatureType oldValue = this.pdfSignatureType;
		this.pdfSignatureType = pdfSignatureType;
		notifyAllChangeListener(oldValue, pdfSignatureType, StepName.options);
	}

	@Override
	public SignatureType getSignatureType() {
		return signatureType;
	}

	@Override
	public PDFSignatureType getPDFSignatureType() {
		return this.pdfSignatureType;
	}

	@Override
	public void setXMLSignatureType(XMLSignatureType xmlSignatureType) {
		XMLSignatureType oldValue = this.xmlSignatureType;
		this.xmlSignatureType = xmlSignatureType;
		notifyAllChangeListener(oldValue, xmlSignatureType, StepName.options);
	}

	@Override
	public XMLSignatureType getXMLSignatureType() {
		return this.xmlSignatureType;
	}

	@Override
	public XMLSignatureType getDefaultXMLSignatureType() {
		return XMLSignatureType.noXmlInline;
	}

	@Override
	public void setSignatureType(SignatureType type) {
		SignatureType oldValue = signatureType;
		this.signatureType = type;
		notifyAllChangeListener(oldValue, type, StepName.options);
	}

	/**
	 * The boolean is stored as the skip flag for that step; a later call overwrites it.
	 */
	public void skipStep(boolean useDefaults, StepName stepName) {
		skipStep.put(stepName, useDefaults);
	}

	public Boolean skipStep(StepName stepName) {
		// Stored values come from an autoboxed primitive and are never null, so this getter never
		// returns null.
		if (skipStep.containsKey(stepName))
			return skipStep.get(stepName);
		else
			return Boolean.FALSE;

	}

	public boolean addKeyProvider(KeyProvider provider, KeyUsage keyUsage) {
		if (keyUsage == KeyUsage.SIGN) {
			if (provider != null) {
				// Re-adding a listed provider counts as success but sends no event; a null
				// provider or any usage other than SIGN returns false.
				if (this.keyProviderList.contains(provider))
					return true;
				boolean result = this.keyProviderList.add(provider);
				if (result) {
					notifyAllChangeListener(null, provider,
							StepName.selectkeys);
				}
				return result;
			}
		}
		return false;
	}

	@Override
	public List<KeyProvider> getKeyProvider(KeyUsage keyUsage) {
		if (keyUsage != KeyUsage.SIGN) {
			return Collections.emptyList();
		}
		// A copy is returned, so callers changing it do not alter the form; other usages get an
		// immutable empty list.
		return new ArrayList<KeyProvider>(keyProviderList);
	}

	public boolean removeKeyProvider(KeyProvider provider, KeyUsage keyUsage) {

		LOG.trace("remove KeyProvider = {}", keyUsage);

		if (keyUsage != KeyUsage.SIGN) {
			return false;
		}

		ProcessName p = Utils.getActiveProcess();
		// && binds tighter than ||, so this reads (p != null && name is not "none") || provider is
		// a BNotKServiceKey: a BNotKServiceKey can be removed even with no active process, any
		// other provider only while a process named other than "none" is active.
		if ((p != null) && !"none".equals(p.toString())
				|| provider instanceof BNotKServiceKey) {

			boolean result = this.keyProviderList.remove(provider);
			if (result) {
				notifyAllChangeListener(provider, null, StepName.selectkeys);
			}
			return result;
		} else {
			LOG.info("no active process -> return");
			return false;
		}
	}

	public boolean setSelectedAlias(KeyProvider provider, String alias,
			KeyUsage keyUsage) {
		if (keyUsage != KeyUsage.SIGN) {
			return false;
		}
		if (!this.keyProviderList.contains(provider))
			return false;
		// The alias is set on the provider, then the entry is removed and reinserted at the same
		// index, so [A, B, C] with a new alias on B stays [A, B, C]. The event passes the provider
		// as old value and null as new.
		int indexOf = keyProviderList.indexOf(provider);
		provider.setSelectedAlias(alias);
		keyProviderList.remove(indexOf);
		keyProviderList.add(indexOf, provider);
		notifyAllChangeListener(provider, null, StepName.selectkeys);
		return true;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public TargetFolderType getTargetFolderType() {
		return targetFolderType;
	}

	@Override
	public boolean setTargetFolder(String targetFolder) {
		String oldValue = this.targetFolder;
		this.targetFolder = targetFolder;
		notifyAllChangeListener(oldValue, targetFolder,
				StepName.selecttargetfolder);
		return true;
	}

	@Override
	public boolean setTargetFolderType(TargetFolderType folderType) {
		// Unlike setTargetFolder, no event is sent; both always return true.
		this.targetFolderType = folderType;
		return true;
	}

	public void refresh() {
		// Sends a fixed true-to-false pair under options, so listeners of that step get an event
		// with differing values although no field changed.
		notifyAllChangeListener(Boolean.valueOf(true), Boolean.valueOf(false),
				StepName.options);
	}

	@Override
	public boolean getDefaultCreateTimestamp() {
		return false;
	}

	@Override
	public SignatureType getDefaultSignatureType() {
		return SignatureType.detachedPKCS7;
	}

	public void setDefault() {

		/* Formularwerte */
		createTimestamp(getDefaultCreateTimestamp());
		// Each reset goes through the public setter and so emits its own event, except
		// setTargetFolderType, which sends none.
		setPDFSignatureType(getDefaultPDFSignatureType());
		setSignatureType(getDefaultSignatureType());
		setTargetFolderType(TargetFolderType.sameAsSourceFolder);
		setTargetFolder(null);
		// An empty list with replaceFiles true discards the whole selection and sends one
		// selectfiles event.
		setSelectedFiles(new ArrayList<File>(), true);

		/* Schritte */
		// skipStep zurücksetzen
		EnumMap<StepName, Boolean> oldSkippStep = new EnumMap<StepName, Boolean>(
				skipStep);
		// Loops over a copy because the map is modified inside. Each step flagged TRUE is set back
		// to FALSE; entries already FALSE stay as they are.
		for (StepName key : oldSkippStep.keySet()) {
			if (Boolean.TRUE.equals(skipStep.get(key))) {
				skipStep.remove(key);
				skipStep(false, key);
			}
		}

		// keyProviderList entfernen
		List<KeyProvider> oldKeyProviderList = new ArrayList<KeyProvider>(
				keyProviderList);
		for (KeyProvider provider : oldKeyProviderList) {
			// Goes through removeKeyProvider, so without an active process (or with one named
			// "none") only BNotKServiceKey providers are removed and others remain listed.
			removeKeyProvider(provider, KeyUsage.SIGN);
		}

	}

	public void notifyAllChangeListener() {
		// Sends null to TRUE under selectfiles, a generic event used after a file's seen flag
		// changes.
		notifyAllChangeListener(null, Boolean.TRUE, StepName.selectfiles);
	}

	@Override
	public void setFileAsSeen(ProcessSignedFile file) throws SignerException {
		// The finally block notifies listeners even if setSeen throws; the exception still
		// propagates to the caller.
		try {
			file.setSeen(true);
		} finally {
			notifyAllChangeListener();
		}
	}

	@Override
	public void setPDFSignatureLocation(String string) {
		String oldValue;
		oldValue = pdfSignatureLocation;
		pdfSignatureLocation = string;
		notifyAllChangeListener(oldValue, pdfSignatureLocation, StepName.options);
	}

	@Override
	public String getPDFSignatureLocation() {
		return pdfSignatureLocation;
	}

	@Override
	public String getDefaultPDFSignatureLocation() {
		return "";
	}

	@Override
	public void setPDFSignatureReason(String string) {
		String oldValue;
		oldValue = pdfSignatureReason;
		pdfSignatureReason = string;
		notifyAllChangeListener(oldValue, pdfSignatureReason, StepName.options);
	}

	@Override
	public String getPDFSignatureReason() {
		return pdfSignatureReason;
	}

	@Override
	public String getDefaultPDFSignatureReason() {
		
		return "";
	}

	@Override
	public PDFSignatureType getDefaultPDFSignatureType() {
		return PDFSignatureType.pdfInline;
	}

	public String getLocalCopyFolder() {
		return localCopyFolder;
	}
	
	public void setLocalCopyFolder(String localCopyFolder) {
		String oldValue = this.localCopyFolder;
		this.localCopyFolder = localCopyFolder;
		notifyAllChangeListener(oldValue, localCopyFolder, StepName.selecttargetfolder);
	}

	public SubsequentProcess getSubsequentProcess() {
		return currentSubsequentProcess;
	}

	public void setSubsequentProcess(SubsequentProcess subsequentProcess) {
		this.currentSubsequentProcess = subsequentProcess;
	}

	@Override
	public String toString() {
		
		// Builds a multi-line summary; for an entry without a main file the detached file is
		// appended through string concatenation, printing "null" when both are absent. Reading the
		// serial number here also writes a debug log line.
		StringBuilder stringBuilder = new StringBuilder("\nSignFormular");
		
		//1. selektierte Files
		List<ProcessSignedFile> files = getSelectedFiles();
		stringBuilder.append("\n");
		stringBuilder.append("SelectedFiles:");
		
		
		if (files != null && !files.isEmpty()) {
			for(ProcessSignedFile processSignedFile : files){
				stringBuilder.append(processSignedFile.getFile() != null ? processSignedFile.getFile().getAbsolutePath() : processSignedFile.getDetachedFile()).append(";");
			}
		} else {
			stringBuilder.append("---");
		}
		stringBuilder.append("\n");
		
		//2. SerialNumber 
		stringBuilder.append("seriennumber :").append(this.getSerialnumber()).append("\n");
		
		//3. TargetFolder
		stringBuilder.append("TargetFolder:").append(this.getTargetFolder()).append("\n");
		
		
		//4. TargetFolderType
		stringBuilder.append("TargetFolderType:").append(this.getTargetFolderType()).append("\n");
		
		//5. PDF Template
		stringBuilder.append("selected PDF Template:").append(this.getSelectedPdfTemplate()).append("\n");
		
		return stringBuilder.toString();
	}

	@Override
	public void setSelectedPdfTemplate(SignatureFieldTemplate template) {
		// Stored without an event, unlike the other PDF options.
		this.selectedPdfTemplate = template;
		
	}

	@Override
	public SignatureFieldTemplate getSelectedPdfTemplate() {
		
		return this.selectedPdfTemplate;
	}

	@Override
	public String getSerialnumber() {
		// Logs at debug on every read, including each toString call.
		LOG.debug("get serialnumber : {}", serialnumber);
		return serialnumber;
	}

	@Override
	public void setSerialnumber(String serialnumber) {
		LOG.debug("set serialnumber : {}", serialnumber);
		this.serialnumber = serialnumber;
	}
}
