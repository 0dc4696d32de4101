/*
 * Controls the file selection step of the verify process, keeping the chosen signed files in a
 * SelectSignedFilesFormular. setProcessFormular must succeed before adding, removing or marking
 * files, since those calls dereference the formular directly. getFiles never returns null, and the
 * step counts as complete once at least one file is selected.
 */
package de.dalrefen.ecard.client.verify.control.step;

import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.steps.SelectSignedFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.verify.gui.step.SelectFilesView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectFiles extends Step {

    /**
     * Null until setProcessFormular accepts a SelectSignedFilesFormular.
     */
    protected SelectSignedFilesFormular formular;

    public SelectFiles() {
        super(StepFactory.StepName.selectfiles);
    }

    @Override
    public void setJComponent() {
        viewPanel = new SelectFilesView(this);
    }

    /**
     * Liefert die ausgewaehlten Dateien
     * 
     * @return Liste der ausgewaehlten Dateien
     */
    public List<ProcessSignedFile> getFiles() {
        List<ProcessSignedFile> files = null;
        if (formular != null) {
            files = formular.getSelectedFiles();
        }
        if (files == null) {
            files = new ArrayList<ProcessSignedFile>();
        }
        return files;
    }

    /**
     * Fuegt eine Datei als ausgewaehlt hinzu.
     * 
     * @param file die hinzuzufuegende Datei
     */
    public void addFile(ProcessSignedFile file) {
        if (file == null) {
            return;
        }
        formular.addSelectedFile(file);
    }

    /**
     * Fuegt Dateien als ausgewaehlt hinzu.
     * 
     * @param files die hinzuzufuegenden Dateien
     */
    public void addFiles(ProcessSignedFile[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        for (ProcessSignedFile processSignedFile : files) {
            formular.addSelectedFile(processSignedFile);
        }
    }

    /**
     * Loescht eine, als ausgewaehlt markierte Datei.
     * 
     * @param fileToRemove die Datei, die geloescht werden soll
     * @return Liefert true, wenn die Datei enthalten und geloescht wurde.
     */
    public boolean removeFile(ProcessSignedFile fileToRemove) {
        return formular.removeSelectedFile(fileToRemove);
    }

    /**
     * Loescht alle, als ausgewaehlt markierte Dateien.
     * 
     * @return Liefert true, wenn eine Liste ausgewaehlter Dateien vorhanden war.
     */
    public boolean removeAllFiles() {
        if(formular == null || formular.getSelectedFiles() == null){
            return false;
        }
        
        List<ProcessSignedFile> filesToRemove = new ArrayList<ProcessSignedFile>(formular.getSelectedFiles());
        for (ProcessSignedFile file : filesToRemove) {
            formular.removeSelectedFile(file);
        }
        return true;
    }

    @Override
    public StepFormular getForm() {
        return formular;
    }

    @Override
    public boolean isStateComplete() {
        return !getFiles().isEmpty();
    }
    
    /**
     * A SignerException is passed to the Document's error reporting with false as its second
     * argument and is not rethrown.
     */
    public void setFileAsSeen(ProcessSignedFile file) {
        try {
            formular.setFileAsSeen(file);
        } catch (SignerException e) {
            Document.getInstance().reportError(e, false);
        }
    }

    @Override
    public boolean setProcessFormular(StepFormular f) {

        if (!(f instanceof SelectSignedFilesFormular)) {
            return false;
        }
        if (!super.setProcessFormular(f)) {
            return false;
        }

        formular = (SelectSignedFilesFormular) f;

        if(formular.getSelectedFiles() != null){
            notifyAllStateChangeListener(formular.getSelectedFiles(), null);
        }
        return true;
    }

    /**
     * Defaults enable the step itself plus its addfiles and removefiles actions.
     */
    @Override
    public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
        HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
        processLicenceTypes.put(getLicenceTypKey(),           LicenceTyp.enable);
        processLicenceTypes.put(getLicenceTypKey()+"/addfiles",       LicenceTyp.enable);
        processLicenceTypes.put(getLicenceTypKey()+"/removefiles",       LicenceTyp.enable);

        return processLicenceTypes;
    }
}
