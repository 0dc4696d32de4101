/*
 * Holds what the encryption wizard steps collect: selected files, per-step skip flags, encryption
 * key providers, zip flag, target folder and its type, local copy folder, subsequent process,
 * password flag and card serial number. Most setters report a change through the inherited
 * notifyAllChangeListener, tagged with the StepName of the step concerned and passing the old and
 * new value. setTargetFolderType, createZipArchiv, skipStep, setSubsequentProcess and
 * setSerialnumber change state without notifying. Key providers are accepted and returned only for
 * KeyUsage.ENCRYPT. setDefault uses the same notifying methods, so listeners also see the reset.
 */
package de.dalrefen.ecard.client.encrypt.model.formular.process.impl;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.encrypt.model.formular.process.EncryptProcessFormular;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.impl.AbstractProcessFormular;
import de.dalrefen.ecard.client.model.keyprovider.AbstractKeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

/**
 * Datenhaltungsklasse für den EncryptProcess, enthält alle von den einzelnen Schritten gesetzten 
 * Informationen, die für die	spätere Prozessbearbeitung notwendig sind
 * 
 */
public class EncryptFormular extends AbstractProcessFormular implements EncryptProcessFormular {

	/**
	 * Informationen der ausgewählten Dateien
	 */
	private List<ProcessFileSeen> selectedFiles;
	/**
	 * ein Flag für die verschiedenen Schritte
	 */
	private EnumMap<StepName, Boolean> skippStep = new EnumMap<StepName, Boolean>(StepName.class);
	/**
	 * die für die Verschlüsselung ausgewählten KeyProvider
	 */
	private List<KeyProvider> keyProviderList = new ArrayList<KeyProvider>();
	/**
	 * erstellt bei true ein gemeinsames ZIP Archiv von Quelldateien
	 */
	private Boolean createZipArchiv;
	/**
	 * Pfad für den Zielordner
	 */
	private String targetFolder;
	/**
	 * Flag für den Zielordner
	 */
	private TargetFolderType targetFolderType;
	/**
	 * Pfad des lokalen Dateiverzeichnisses, optional
	 */
	private String localCopyFolder;
	/**
	 * Nachfolgeprozess wenn der aktuelle Prozess fertig ist.
	 */
	private SubsequentProcess currentSubsequentProcess;
	/**
	 * enthält das Flag für die Benutzung der Passwortsicherung
	 */
	private Boolean usePassword = false;
	
	/**
	 * enthält die Seriennummer der Karte zum Verschlüsseln
	 */
	private String serialnumber;
	
	/**
	 * kopiert die übergebenen Formulardaten in das neue Formular, Listen und Map werden kopiert, 
	 * die enthaltenen Objekte selbst nicht
	 * 
	 * @param formular EncryptFormular
	 */
	public EncryptFormular(EncryptFormular formular) {
		// localCopyFolder, currentSubsequentProcess and serialnumber are not taken over and stay
		// null in the copy.
		super(formular);
		// A null list or map in the source becomes an empty one, so the copy never holds null
		// collections.
		selectedFiles = formular.selectedFiles != null 
			? new ArrayList<ProcessFileSeen>(formular.selectedFiles) : new ArrayList<ProcessFileSeen>();
		skippStep = formular.skippStep != null 
			? new EnumMap<StepFactory.StepName, Boolean>(formular.skippStep) : new EnumMap<StepFactory.StepName, Boolean>(StepName.class);
		keyProviderList = formular.keyProviderList != null 
			? new ArrayList<KeyProvider>(formular.keyProviderList) : new ArrayList<KeyProvider>();
		createZipArchiv = (formular.createZipArchiv);
		targetFolder = (formular.targetFolder != null ) ? formular.targetFolder : null;
		targetFolderType = (formular.targetFolderType);
		// A null usePassword is carried over as null.
		usePassword	= (formular.usePassword != null) ? formular.usePassword : null;
	}

	public EncryptFormular() {}

	@Override
	public void addSelectedFile(ProcessFileSeen file) {
		// The default constructor leaves selectedFiles null, so it is created on first use.
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<ProcessFileSeen>();
		}
		// ArrayList.add always succeeds, so the same file can be added twice here and every call
		// notifies with the file as new value; unlike setSelectedFiles, no duplicate check by File
		// is made.
		final boolean added = selectedFiles.add(file);
		if (added) {
			notifyAllChangeListener(null, file, StepName.selectfiles);
		}
	}

	/**
	 * Matches by the wrapped File rather than by ProcessFileSeen, and entries whose File is null
	 * never match.
	 */
	public boolean containSelectedFiles(ProcessFileSeen file) {
		if (selectedFiles != null && !selectedFiles.isEmpty()) {
			for (final ProcessFileSeen aktFile : selectedFiles) {
				if (aktFile.getFile() != null && file.getFile() != null
						&& aktFile.getFile().equals(file.getFile())) {
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public List<ProcessFileSeen> getSelectedFiles() {
		return selectedFiles;
	}

	@Override
	public boolean removeSelectedFile(ProcessFileSeen fileToRemove) {
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<ProcessFileSeen>();
		}
		// Removal uses ProcessFileSeen equality, and listeners are told only when an element was
		// actually removed, with the removed file as old value.
		final boolean remove = selectedFiles.remove(fileToRemove);
		if (remove) {
			notifyAllChangeListener(fileToRemove, null, StepName.selectfiles);
		}
		return remove;
	}
	
	@Override
	public void removeAllFiles() {
		// The files are copied first because removeSelectedFile changes selectedFiles, and
		// removing from the list being iterated would fail; each removal sends its own
		// notification.
		List<ProcessFileSeen> liste = new ArrayList<>();
		if (selectedFiles != null) {
			for (ProcessFileSeen psf : selectedFiles ) {
				liste.add(psf);
			}
		} else {
			selectedFiles = new ArrayList<ProcessFileSeen>();
		}
		for (ProcessFileSeen psf : liste) {
			removeSelectedFile(psf);
		}
	}
	
	@Override
	public void setSelectedFiles(List<File> files, boolean replaceFiles) {

		ProcessFileSeen processFileSeen;
		// Replaces the list when replaceFiles is set, otherwise appends. For example, existing [a]
		// with files [a, b, b] and replaceFiles false gives [a, b], because each new file is
		// checked against what is already in the list, including those added in this call.
		if (replaceFiles || selectedFiles == null) {
			selectedFiles = new ArrayList<ProcessFileSeen>();
		}
		if (files != null) {
			for (File file : files) {
				processFileSeen = new ProcessFileSeen(file);
				if (!containSelectedFiles(processFileSeen)) {
					selectedFiles.add(processFileSeen);
				}
			}
		}
		// Exactly one notification is sent, carrying the whole list, even when files is null or
		// nothing was added.
		notifyAllChangeListener(null, selectedFiles, StepName.selectfiles);
	}

	public void skipStep(boolean useDefaults, StepName stepName) {
		skippStep.put(stepName, useDefaults);
	}

	/**
	 * A step with no entry counts as not skipped.
	 */
	public Boolean skipStep(StepName stepName) {
		if (skippStep.containsKey(stepName)){
			return skippStep.get(stepName);
		} else {
			return Boolean.FALSE;
		}
		
	}

	public boolean addKeyProvider(KeyProvider provider, KeyUsage keyUsage) {
		// Providers for any usage other than ENCRYPT, or a null provider, are refused; an already
		// present provider yields true without a second entry or notification.
		if (keyUsage != KeyUsage.ENCRYPT || provider == null) {
			return false;
		} else {
			if (keyProviderList.contains(provider)) {
				return true;
			}
			final boolean result = keyProviderList.add(provider);
			if (result) {
				notifyAllChangeListener(null, provider, StepName.selectcertificates);
			}
			return result;
		}
	}

	@Override
	public List<KeyProvider> getKeyProvider(KeyUsage keyUsage) {
		// Returns a new list, so callers cannot change keyProviderList through it; other usages
		// get null.
		if (keyUsage != KeyUsage.ENCRYPT) {
			return null;
		}
		return new ArrayList<KeyProvider>(keyProviderList);
	}

	public boolean removeKeyProvider(KeyProvider provider, KeyUsage keyUsage) {
		if (keyUsage != KeyUsage.ENCRYPT) {
			return false;
		}
		// Nothing is removed while no process is active or its name is "none", which also means
		// setDefault leaves the providers in place then.
		ProcessName p = Utils.getActiveProcess();
		if(p==null||"none".equals(p.toString())) {
			LOG.info("no active process -> return");
			return false;
		}
		final boolean result = keyProviderList.remove(provider);
		if (result) {
			notifyAllChangeListener(provider, null, StepName.selectcertificates);
		}
		return result;
	}
	
	public boolean setSelectedAlias(KeyProvider provider, String alias, KeyUsage keyUsage) {
		if (keyUsage != KeyUsage.ENCRYPT) {
			return false;
		}
		provider.getSelectedAlias();
		if(!this.keyProviderList.contains(provider)) {
			return false;
		}
		// The provider is put back at its old index so the selection order stays unchanged, and
		// the change is reported under the selectkeys step, not selectcertificates. The cast
		// requires the provider to be an AbstractKeyProvider.
		final int indexOf = keyProviderList.indexOf(provider);
		((AbstractKeyProvider) provider).setSelectedAlias(alias);
		keyProviderList.remove(indexOf);
		keyProviderList.add(indexOf, provider);
		notifyAllChangeListener(provider, null, StepName.selectkeys);
		return true;
	}

	@Override
	public void createZipArchiv(boolean create) {
		createZipArchiv = create;
	}

	@Override
	public Boolean createZipArchiv() {
		return createZipArchiv;
	}

	@Override
	public String getTargetFolder() {
		return targetFolder;
	}

	@Override
	public TargetFolderType getTargetFolderType() {
		return targetFolderType;
	}

	@Override
	public boolean setTargetFolder(String folder) {
		final String oldValue = targetFolder;
		targetFolder = folder;
		notifyAllChangeListener(oldValue, targetFolder, StepName.selecttargetfolder);
		return true;
	}

	@Override
	public boolean setTargetFolderType(TargetFolderType folderType) {
		// Unlike setTargetFolder, this sends no notification.
		targetFolderType = folderType;
		return true;
	}

	public void setDefault() {
		// Clearing through setSelectedFiles sends one notification with the empty list.
		setSelectedFiles(new ArrayList<File>(), true);
		// The flags are read from a copy so the map can be changed while iterating. Each flag that
		// is true is set back to false; entries already false stay as they are.
		EnumMap<StepName, Boolean> oldSkippStep = new EnumMap<StepName, Boolean>(StepName.class);
		oldSkippStep.putAll(skippStep);
		Iterator<StepName> iterator = oldSkippStep.keySet().iterator();
		while(iterator.hasNext()) {
			StepName key = iterator.next();
			if (skippStep.get(key)) {
				skippStep.remove(key);
				skipStep(false, key);
			}
		}
		// A copy is iterated because removeKeyProvider removes from keyProviderList.
		List<KeyProvider> oldKeyProviderList = new ArrayList<KeyProvider>();
		oldKeyProviderList.addAll(keyProviderList);
		Iterator<KeyProvider> iter = oldKeyProviderList.iterator();
		while (iter.hasNext()) {
			KeyProvider provider = iter.next();
			removeKeyProvider(provider, KeyUsage.ENCRYPT);
		}
		// localCopyFolder, usePassword, the subsequent process and the serial number are not reset
		// here.
		createZipArchiv(false);
		setTargetFolderType(TargetFolderType.sameAsSourceFolder);
		setTargetFolder(null);
	}
	
	public void notifyAllChangeListener(){
		// Sends a general refresh tagged with the selectfiles step, with no old value and TRUE as
		// new value.
		notifyAllChangeListener(null, Boolean.TRUE, StepName.selectfiles);
	}

	public void setFileAsSeen(ProcessFileSeen file) throws SignerException {
		// The finally block makes sure listeners are notified even when setSeen throws.
		try{
			file.setSeen(true);
		}finally{
		this.notifyAllChangeListener();
		}
	}

	@Override
	public String getLocalCopyFolder() {
		return this.localCopyFolder;
	}

	/**
	 * Setzt den lokalen Kopieordner und meldet Änderungen an die Steps
	 * 
	 * @param folder String
	 */
	public void setLocalCopyFolder(String folder) {
		final String oldValue = this.localCopyFolder;
		this.localCopyFolder = folder;
		notifyAllChangeListener(oldValue, folder, StepName.selecttargetfolder);
	}

	/**
	 * Liefert einen Nachfolgeprozess wenn der aktuelle Prozess fertig ist oder null 
	 * 
	 * @return SubsequentProcess
	 */
	public SubsequentProcess getSubsequentProcess() {
		return currentSubsequentProcess;
	}

	/**
	 * Setzt einen Nachfolgeprozess wenn der aktuelle Prozess fertig ist oder null 
	 * 
	 * @param subsequentProcess SubsequentProcess
	 */
	public void setSubsequentProcess(SubsequentProcess subsequentProcess) {
		this.currentSubsequentProcess = subsequentProcess;
	}

	@Override
	public void usePassword(boolean value) {
		// Reads the previous flag so listeners get the old and new value, reported under the
		// selectcertificates step.
		final boolean oldValue = usePassword;
		usePassword = value;
		notifyAllChangeListener(oldValue, value, StepName.selectcertificates);
	}

	@Override
	public Boolean usePassword() {
		return this.usePassword;
	}
	
	@Override
	public String toString(){
		// Builds a multi-line summary; files are shown by absolute path and key providers by their
		// selected alias, with "---" for an empty list.
		final StringBuilder stringBuilder = new StringBuilder("\nEncryptFormular");
		final List<ProcessFileSeen> files = this.getSelectedFiles();
		stringBuilder.append("\nSelectedFiles: ");
		if(files != null && !files.isEmpty()){
			for(ProcessFileSeen file : files){
				stringBuilder.append(file.getFile().getAbsolutePath() + ";");
			}
		}else{
			stringBuilder.append("---");
		}
		stringBuilder.append("\n");
		stringBuilder.append("CreateZipArchiv: " + createZipArchiv() + "\n");
		stringBuilder.append("TargetFolderType: " + getTargetFolderType() + "\n");
		stringBuilder.append("TargetFolder: " + getTargetFolder() + "\n");
		stringBuilder.append("UsePassword: " + usePassword() + "\n");
		stringBuilder.append("KeyProviderList: ");
		if(keyProviderList != null && !keyProviderList.isEmpty()){
			for(KeyProvider key : keyProviderList){
				stringBuilder.append( key.getSelectedAlias()+ ";");
			}
		}else{
			stringBuilder.append("---");
		}
		return stringBuilder.toString();
	}

	/**
	 * speichert die übergene Seriennummer der Karte des Benutzers
	 * 
	 * @param serialnumber String
	 */
	@Override
	public void setSerialnumber(String serialnumber) {
		// The serial number is written to the debug log on every set and get.
		LOG.debug("set serialnumber : {}", serialnumber);
		this.serialnumber = serialnumber;
	}
	
	/**
	 * liefert die gespeicherte Seriennummer der Karte
	 * 
	 * @return String
	 */
	public String getSerialnumber() {
		LOG.debug("get serialnumber : {}", serialnumber);
		return this.serialnumber;
	}
}
