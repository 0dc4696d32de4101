/*
 * Holds the mutable state of one decryption run. It keeps the selected files, per-step skip flags,
 * decrypt key providers, zip extraction flag, target folder and type, local copy folder, follow-up
 * process and password flag. Most setters report changes through the inherited
 * notifyAllChangeListener, passing the old value, the new value and the step the change concerns,
 * so listeners can react per step. setDefault returns the form to the state of a fresh process.
 */
package de.dalrefen.ecard.client.decrypt.model.formular.process.impl;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.decrypt.model.formular.process.DecryptProcessFormular;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.impl.AbstractProcessFormular;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

public class DecryptFormular extends AbstractProcessFormular implements DecryptProcessFormular {

    /**
     * The selected files
     */
    private List<ProcessFileSeen> selectedFiles;

    /**
     * A step absent from the map counts as not skipped; see skipStep(StepName).
     */
    private EnumMap<StepFactory.StepName, Boolean> skipStep = new EnumMap<>(StepFactory.StepName.class);
    /**
     * The key provider
     */
    private List<KeyProvider> keyProviderList = new ArrayList<>();

    /**
     * Null until set, so extractZipArchiv() can return null on a new form.
     */
    private Boolean extractZipArchive;

    /**
     * The target folder
     */
    private String targetFolder;

    /**
     * The target folder type
     */
    private TargetFolderType targetFolderType;

    /**
     * The local file path to copy temporary the files for decryption
     */
    private String localCopyFolder;

    private SubsequentProcess currentSubsequentProcess;
    
    /**
     * Starts false; only the boolean setter changes it, so it is not null on a form built by the
     * default constructor.
     */
    private Boolean usePassword = false;

    /**
     * Copies the collections into new containers, but the ProcessFileSeen and KeyProvider objects
     * themselves are shared with the source form.
     */
    public DecryptFormular(DecryptFormular formular) {
        super(formular);
        selectedFiles = formular.selectedFiles != null ? new ArrayList<>(formular.selectedFiles) : new ArrayList<>();
        skipStep = formular.skipStep != null ? new EnumMap<>(formular.skipStep) : new EnumMap<>(StepFactory.StepName.class);
        keyProviderList = formular.keyProviderList != null ? new ArrayList<>(formular.keyProviderList) : new ArrayList<>();
        extractZipArchive = formular.extractZipArchive;
        targetFolder = formular.targetFolder;
        targetFolderType = formular.targetFolderType;
        usePassword = formular.usePassword;
    }

    /**
     * Leaves selectedFiles, extractZipArchive, targetFolder and targetFolderType null until set.
     */
    public DecryptFormular() {
        super();
    }

    @Override
    public void addSelectedFile(ProcessFileSeen file) {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        selectedFiles.add(file);
        // Listeners get null as the old value and the added file as the new one; duplicates are
        // not checked here, unlike setSelectedFiles.
        notifyAllChangeListener(null, file, StepFactory.StepName.selectfiles);
    }

    public boolean containSelectedFiles(ProcessFileSeen file) {
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            for (ProcessFileSeen aktFile : selectedFiles) {
                // Two entries match when their underlying File objects are equal; entries whose
                // File is null never match.
                if (aktFile.getFile() != null && file.getFile() != null && aktFile.getFile().equals(file.getFile())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<ProcessFileSeen> getSelectedFiles() {
        // Returns the live list, not a copy; it is null until a file method has run.
        return selectedFiles;
    }

    @Override
    public boolean removeSelectedFile(ProcessFileSeen fileToRemove) {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        boolean removed = selectedFiles.remove(fileToRemove);
        // Listeners are told only when something was actually removed.
        if (removed) {
            notifyAllChangeListener(fileToRemove, null, StepFactory.StepName.selectfiles);
        }
        return removed;
    }

    @Override
    public void removeAllFiles() {
        // Iterates over a snapshot because removeSelectedFile changes selectedFiles; each file
        // removed fires its own notification.
        List<ProcessFileSeen> list = new ArrayList<>();
        if (selectedFiles != null) {
            list.addAll(selectedFiles);
        } else {
            selectedFiles = new ArrayList<>();
        }
        for (ProcessFileSeen psf : list) {
            removeSelectedFile(psf);
        }
    }

    @Override
    public void setSelectedFiles(List<File> files, boolean replaceFiles) {
        // Replacing, or a first call, starts a fresh list; otherwise files are appended. A File
        // already present, including one added earlier in this call, is skipped.
        if (replaceFiles || selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        if (files != null) {
            for (File file : files) {
                ProcessFileSeen processFileSeen = new ProcessFileSeen(file);
                if (!containSelectedFiles(processFileSeen)) {
                    selectedFiles.add(processFileSeen);
                }
            }
        }
        // Fires even when files is null or empty, passing the whole list as the new value.
        notifyAllChangeListener(null, selectedFiles, StepFactory.StepName.selectfiles);
    }

    public void skipStep(boolean useDefaults, StepFactory.StepName stepName) {
        skipStep.put(stepName, useDefaults);
    }

    public Boolean skipStep(StepFactory.StepName stepName) {
        // Unknown steps report FALSE, so every step runs unless explicitly marked.
        if (skipStep.containsKey(stepName)) {
            return skipStep.get(stepName);
        }
        return Boolean.FALSE;
    }

    public boolean addKeyProvider(KeyProvider provider, KeyUsage keyUsage) {
        // Only DECRYPT keys are held here; a provider already present returns true without a
        // second notification.
        if (keyUsage != KeyUsage.DECRYPT || provider == null) {
            return false;
        }
        if (keyProviderList.contains(provider)) {
            return true;
        }
        boolean result = keyProviderList.add(provider);
        if (result) {
            notifyAllChangeListener(null, provider, StepFactory.StepName.selectkeys);
        }
        return result;
    }

    @Override
    public List<KeyProvider> getKeyProvider(KeyUsage keyUsage) {
        if (keyUsage != KeyUsage.DECRYPT) {
            return Collections.emptyList();
        }
        // Returns a copy so callers cannot change the held providers; other key usages get an
        // empty list.
        return new ArrayList<>(keyProviderList);
    }

    public boolean removeKeyProvider(KeyProvider provider, KeyUsage keyUsage) {
        if (keyUsage != KeyUsage.DECRYPT) {
            return false;
        }
        // Removal is refused while no process is active or the active one is named "none";
        // setDefault then leaves the providers in place.
        ProcessName p = Utils.getActiveProcess();
        if (p == null || "none".equals(p.toString())) {
            LOG.info("no active process -> return");
            return false;
        }
        boolean result = keyProviderList.remove(provider);
        if (result) {
            notifyAllChangeListener(provider, null, StepFactory.StepName.decrypt);
        }
        return result;
    }

    public boolean setSelectedAlias(KeyProvider provider, String alias, KeyUsage keyUsage) {
        if (keyUsage != KeyUsage.DECRYPT) {
            return false;
        }
        if (!keyProviderList.contains(provider)) {
            return false;
        }
        // Removing and re-inserting at the same index keeps the order but puts the passed instance
        // into the slot, since contains and indexOf match by equals and may find a different equal
        // instance.
        int indexOf = keyProviderList.indexOf(provider);
        provider.setSelectedAlias(alias);
        keyProviderList.remove(indexOf);
        keyProviderList.add(indexOf, provider);
        notifyAllChangeListener(provider, null, StepFactory.StepName.decrypt);
        return true;
    }

    @Override
    public void extractZipArchiv(boolean extract) {
        // Unlike setTargetFolder, neither extraction nor target folder type changes notify
        // listeners.
        this.extractZipArchive = extract;
    }

    @Override
    public Boolean extractZipArchiv() {
        return this.extractZipArchive;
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
        // Always notifies with the old and new path and always returns true, even if the value did
        // not change.
        notifyAllChangeListener(oldValue, targetFolder, StepFactory.StepName.selecttargetfolder);
        return true;
    }

    @Override
    public boolean setTargetFolderType(TargetFolderType folderType) {
        targetFolderType = folderType;
        return true;
    }

    public void setDefault() {
        setSelectedFiles(new ArrayList<>(), true);
        // Iterates over a copy because the loop rewrites entries of skipStep; each TRUE flag
        // becomes FALSE.
        EnumMap<StepFactory.StepName, Boolean> oldSkipStep = new EnumMap<>(skipStep);
        for (StepFactory.StepName key : oldSkipStep.keySet()) {
            if (Boolean.TRUE.equals(skipStep.get(key))) {
                skipStep.remove(key);
                skipStep(false, key);
            }
        }
        List<KeyProvider> oldKeyProviderList = new ArrayList<>(keyProviderList);
        for (KeyProvider provider : oldKeyProviderList) {
            removeKeyProvider(provider, KeyUsage.DECRYPT);
        }
        extractZipArchiv(false);
        // Order matters for listeners: files are cleared first with one notification, and
        // setTargetFolder(null) fires last.
        setTargetFolderType(TargetFolderType.sameAsSourceFolder);
        setTargetFolder(null);
    }

    public void notifyAllChangeListener() {
        // Generic "something changed" signal carried under the selectfiles step with TRUE as the
        // new value.
        notifyAllChangeListener(null, Boolean.TRUE, StepFactory.StepName.selectfiles);
    }

    public void setFileAsSeen(ProcessFileSeen file) throws SignerException {
        // The finally block notifies listeners even if marking the file fails; the exception still
        // propagates to the caller.
        try {
            file.setSeen(true);
        } finally {
            notifyAllChangeListener();
        }
    }

    @Override
    public void setSerialnumber(String serialnumber) {
    }

    @Override
    public String getLocalCopyFolder() {
        return this.localCopyFolder;
    }

    public void setLocalCopyFolder(String localCopyFolder) {
        String oldValue = this.localCopyFolder;
        this.localCopyFolder = localCopyFolder;
        notifyAllChangeListener(oldValue, localCopyFolder, StepFactory.StepName.selecttargetfolder);
    }

    public String getSerialnumber() {
        return null;
    }

    public SubsequentProcess getSubsequentProcess() {
        return this.currentSubsequentProcess;
    }

    public void setSubsequentProcess(SubsequentProcess subsequentProcess) {
        this.currentSubsequentProcess = subsequentProcess;
    }

    @Override
    public void usePassword(boolean usePassword) {
        // Listeners get the previous and new flag under the selectkeys step.
        boolean oldValue = this.usePassword;
        this.usePassword = usePassword;
        notifyAllChangeListener(oldValue, usePassword, StepFactory.StepName.selectkeys);
    }

    @Override
    public Boolean usePassword() {
        return this.usePassword;
    }

    @Override
    public String toString() {
        // Multi-line summary for logging; empty or missing lists print as "---". Each selected
        // file must have a non-null File, or getAbsolutePath throws.
        final StringBuilder stringBuilder = new StringBuilder("\nDecryptFormular");
        List<ProcessFileSeen> files = getSelectedFiles();
        stringBuilder.append("\nSelectedFiles: ");
        if (files != null && !files.isEmpty()) {
            for (ProcessFileSeen file : files) {
                stringBuilder.append(file.getFile().getAbsolutePath()).append(";");
            }
        } else {
            stringBuilder.append("---");
        }
        stringBuilder.append("\n");
        stringBuilder.append("ExtractZipArchive: ").append(this.extractZipArchive).append("\n");
        stringBuilder.append("TargetFolder: ").append(this.getTargetFolder()).append("\n");
        stringBuilder.append("TargetFolderType: ").append(this.getTargetFolderType()).append("\n");
        stringBuilder.append("UsePassword: ").append(this.usePassword).append("\n");
        stringBuilder.append("KeyProviderList: ");
        if (keyProviderList != null && !keyProviderList.isEmpty()) {
            for (KeyProvider key : keyProviderList) {
                stringBuilder.append(key.getSelectedAlias()).append(";");
            }
        } else {
            stringBuilder.append("---");
        }
        return stringBuilder.toString();
    }

}
