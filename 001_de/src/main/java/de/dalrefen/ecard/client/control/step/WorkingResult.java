package de.dalrefen.ecard.client.control.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.model.DetachableFile;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ViewableProcessFile;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.drariren.csl.uom.validate.ValidateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse enthält alle Ergebnisse einer Arbeitsstufe. Der Status wird immer
 * gespeichert. Muss von der Arbeitsstufe ein Zwischenergebnis entstehen, wird es
 * hier gespeichert. Gibt es darüberhinaus noch Fehlerobjekte, die gemeldet werden müssen,
 * so werden diese gespeichert und stehen mittels 'getErrorObject' zur Verfügung.
 * Wird der Status auf Fehler gesetzt und wurden zwischendurch Fehlerobjekte in 'document'
 * gemeldet, so übernimmt die Arbeitsstufe sie automatisch.
 *
 * @see ErrorObject
 */
public class WorkingResult {
    List<File> resultFiles;
    DetachableFile sourceFile;
    ViewableProcessFile processFile;
    Status state;
    ErrorObject errorObject;
    /**
     * This flag is kept separately from the ZIPPED and UNZIPPED states and is not changed by
     * setCurrentState.
     */
    boolean zipped = false;
    ValidateResponse response;

    public enum Status {NONE, WORKING, FINISHED, ABORTED, ERROR, ZIPPED, UNZIPPED;
        /**
         * Given an enum value, this gives the translated string in the current locale
         * using the key constructed from the value in lowercase.
         */
        @Override
        public String toString() {
            // The key is built from name(), not toString(), because this method overrides
            // toString(). For example, ERROR looks up "workingresult.status.error".
            return Messages.getString("workingresult.status." + super.name().toLowerCase());
        }
    }

    /**
     * Konstruktor mit Quelldatei, der Status ist FINISHED.
     */
    public WorkingResult(DetachableFile sourcefile) {
        this.sourceFile = sourcefile;
        // Every constructor creates the result list, so getResult() never returns null.
        this.resultFiles = new ArrayList<File>();
        state = Status.FINISHED;
    }

    /**
     * Constructor without source file, the status is FINISHED.
     */
    public WorkingResult() {
        sourceFile = null;
        resultFiles = new ArrayList<File>();
        state = Status.FINISHED;
    }

    /**
     * Constructor without source file to return a specified Status.
     */
    public WorkingResult(Status state) {
        sourceFile = null;
        resultFiles = new ArrayList<File>();
        this.state = state;
    }

    /**
     * Constructor to return a specified Status.
     */
    public WorkingResult(DetachableFile sourcefile, Status state) {
        this.sourceFile = sourcefile;
        resultFiles = new ArrayList<File>();
        this.state = state;
    }

    /**
     * Constructor to return a specified Status.
     */
    public WorkingResult(DetachableFile sourcefile, Status state, ViewableProcessFile processFile) {
        this.sourceFile = sourcefile;
        resultFiles = new ArrayList<File>();
        this.state = state;
        this.processFile = processFile;
    }

    /**
     * liefere die Quelldatei der Arbeitsstufe
     */
    public DetachableFile getSourceFile(){
    	return sourceFile;
    }

    /**
     * Remove the sourceFile reference.
     */
    public void removeSourceFile() {
		// After this, ClientView.getStatus takes the source name from the previous result's first
		// file, or reports an empty string.
		sourceFile = null;
	}

    /**
     * liefere den Status des Arbeitsergebnis
     * @return {@link Status}
     */
    public Status getCurrentState() {
        return state;
    }

    /**
     * setze den Status des Arbeitsergebnisses
     * @param state
     */
    public void setCurrentState(Status state) {
        this.state = state;
        // Only ERROR takes over an error object from Document. Every other state leaves
        // errorObject unchanged.
        if (!Status.ERROR.equals(state))
            return;

        // If Document has no reported error, any error object set earlier through setErrorObject
        // is kept.
        if (Document.getInstance().getLastReportedErrorObject() == null)
        {
            return;
        }

        // An existing object without an error code is always replaced by the reported one.
        if (errorObject == null || errorObject.getErrorCode() == null)
        {
            errorObject = Document.getInstance().getLastReportedErrorObject();
            return;
        }

        // The reported error replaces the current one only if its errorLevel is strictly higher.
        // On equal levels the current object is kept.
        if (Document.getInstance().getLastReportedErrorObject().getErrorCode() != null
                && errorObject.getErrorCode().errorLevel() < Document.getInstance().getLastReportedErrorObject().getErrorCode().errorLevel())
            errorObject = Document.getInstance().getLastReportedErrorObject();
    }

    /**
     * Passing null always clears the error object. Otherwise the object with the higher errorLevel
     * is kept, and on a tie the existing one stays.
     */
    public void setErrorObject(ErrorObject errorObject) {
        if(errorObject == null){
            this.errorObject = null;
        } else if (this.errorObject == null || this.errorObject.getErrorCode() == null || (errorObject.getErrorCode() != null && this.errorObject.getErrorCode().errorLevel() < errorObject.getErrorCode().errorLevel())) {
            this.errorObject = errorObject;
        }

    }

    /**
     * liefere das Fehlerobjekt der Arbeitsstufe
     * @return das Fehlerobjekt oder null
     */
    public ErrorObject getErrorObject() {
        return errorObject;
    }

    /**
     * liefere das Arbeitsergebnis in einer Dateiliste
     * @return liste der Ergebnis-Dateien
     */
    public List<File> getResult() {
        // Returns the internal list itself, so changes the caller makes to it change this result.
        return resultFiles;
    }

    /**
     * fuege Ergebnis-Datei hinzu
     * @param result
     * @return
     */
    public boolean addResultFile(File result) {
        return resultFiles.add(result);
    }

    /**
     * entferne bestimmte Ergebnis-Datei
     * @param result
     * @return
     */
    public boolean removeResultFile(File result) {
        // Removes only the first entry equal to the given file, compared by File.equals.
        return resultFiles.remove(result);
    }

    public ViewableProcessFile getProcessFile() {
        return processFile;
    }

    public boolean isZipped() {
        return zipped;
    }

    public void setZipped(boolean zipped) {
        this.zipped = zipped;
    }

    public void setValidateResponse(ValidateResponse response) {
        this.response = response;
    }

    public ValidateResponse getValidateResponse() {
        return response;
    }
}
