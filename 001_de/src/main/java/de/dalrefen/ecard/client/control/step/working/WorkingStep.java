/*
 * Base class for steps that process a set of selected files and store the results.
 * buildWorkingResult turns the current form's selected files into WorkingResult entries kept in
 * the Document singleton. callSubsequentProcess, workingListContainError and getWorkingResults
 * read that shared list, and subclasses implementing run(SubsequentProcess) update it. For each
 * file, a subclass can call canMoveDocumentsToTargetFolder to detect name collisions, possibly
 * asking the user through RenameFileDialog and remembering the answer in lastRepeat and
 * fullRepeat. It then calls moveResultDocumentToTargetFolder or copyOriginalDocument, which read
 * lastRepeat and write locally or post to an HTTP target, with an optional local copy.
 * setProcessFormular must run before the rest, because form stays null until then and the
 * form-dependent methods then do nothing or return null.
 */
package de.dalrefen.ecard.client.control.step.working;

import de.dalrefen.ecard.client.CommonsUrlConnector;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.URLConnector;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.ProgressEvent;
import de.dalrefen.ecard.client.control.step.ProgressListener;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.gui.dialog.RenameFileDialog;
import de.dalrefen.ecard.client.model.DetachableFile;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.CancelFileExistException;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.FileExistException;
import de.dalrefen.ecard.client.model.error.FileInUseException;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.FormularChangedEvent;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectSignedFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.drariren.csl.ECardProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstrakte Basisklasse für alle Schritte, die einen Vorgang ausführen.
 * 
 */
public abstract class WorkingStep extends Step {

    private static final Logger LOG = LogManager.getLogger(WorkingStep.class);

    /**
     * Bearbeitungsstatus des WorkingSteps.
     */
    protected enum WorkingState {
        /** Noch nicht gestartet. */
        NONE,
        /** Wird verarbeitet. */
        RUNNING,
        CALLING_SUBSEQUENT_PROCESS,
        /**
         * Erledigt.
         */
        FINISHED,
        ;
    }

    /**
     * Status des WorkingSteps.
     */
    protected WorkingState state = WorkingState.NONE;

    /**
     * Das gemeinsame Formular aller processing formulare.
     */
    protected StepFormular form;

    /**
     * Liste von Views, die sich für den Progress-Status interessieren.
     */

    protected List<ProgressListener> progressListener;

    /**
     * Typ, was mit einem doppelten Zieldokument passieren soll.
     */
    public enum Repeat {
        CANCEL,
        OVERWRITE,
        /**
         * canMoveDocumentsToTargetFolder stores OVERWRITE_ALL and SKIP_ALL in fullRepeat and turns
         * them into OVERWRITE or SKIP in lastRepeat, so later collisions are answered without
         * another dialog.
         */
        OVERWRITE_ALL,
        SKIP,
        SKIP_ALL,
        ZIP_ENTRY_RENAME;
    }
    /**
     * Letzter Typ, was mit einem doppelten Zieldokument passieren soll.
     */
    protected Repeat lastRepeat = null;
    /**
     * Gesamttyp, was mit einem doppelten Zieldokument passieren soll.
     */
    protected Repeat fullRepeat = null;


    /**
     * @param stepName
     */
    protected WorkingStep(StepFactory.StepName stepName) {
        super(stepName);
        // The list is created here; addProgressListener keeps it free of entries that are equal to
        // each other.
        progressListener = new ArrayList<>();
    }

    /**
     * Fügt ein ProgressListener hinzu.
     *
     * @param listener
     *           Hinzuzufügendes Listener.
     *
     */
    public void addProgressListener(ProgressListener listener) {
        // contains compares with equals, so registering the same listener twice still gives it
        // only one event per notification.
        if(!progressListener.contains(listener)) {
            progressListener.add(listener);
        }
    }

    /**
     * Entfernt ein ProgressListener
     *
     * @param listener
     *           Zu entfernendes ProgressListener.
     */
    public void removeProgressListener(ProgressListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        progressListener.remove(listener);
    }

    /**
     * Benachrichtigt alle gesetzten ProgressListener der Statusänderung.
     *
     * @param oldValue
     *          Ursprünglicher Wert.
     *
     * @param newValue
     *          Neuer Wert.
     */
    public void notifyProgressListener(Object oldValue, Object newValue) {
        // oldValue is not passed on; each listener gets its own new ProgressEvent that carries
        // only newValue, in registration order.
        if (progressListener != null) {
            for (ProgressListener listener : progressListener) {
                listener.handleProgressEvent(new ProgressEvent(newValue));
            }
        }
    }

    /**
     * Führt den Schritt mit allen Subschritten aus.
     *
     * @param subsequentProcess
     *          Default-SubsequentProcess.
     */
    public abstract void run(SubsequentProcess subsequentProcess);

    /**
     * Führt den Schritt mit allen Subschritten aus.
     *
     */
    public void run() {
        // The current framework state is logged before it is switched to processing, so the log
        // shows the transition.
        LOG.info("FrameworkState : {} -> processing", Document.getInstance().getCurrentFrameworkState());
        Document.getInstance().setCurrentFrameworkState(FrameworkStatus.FrameworkState.processing);
        // Passing null means the subclass implementation receives no default subsequent process
        // from this entry point.
        run(null);
    }

    /**
     * Zeigt den Finish-Dialog abhängig von errorCounter an. Wenn errorCounter größer 0 ist, dann wird {@link Document#displayErrorMessages} genutzt.
     * Ansonsten wird {@link Document#displayRedundantMessages} genutzt um den Dialog anzuzeigen.
     * 
     * @param isCancelled
     * @param errorCounter
     */
    protected void displayFinishDialog(boolean isCancelled, int errorCounter) {
        LOG.trace("Abgebrochen? {}", isCancelled);

        // errorCounter is checked before isCancelled, so a cancelled run that had errors still
        // goes down the error path.
        if (errorCounter > 0) {
            // The summary dialog appears only when more than one result exists; with a single file
            // no extra dialog is shown. The title key and message key are both built from the step
            // name, and errorCounter is filled into the message as its first placeholder.
            if (Document.getInstance().getWorkingResults().size() > 1) {
                Document.getInstance().displayErrorMessages(
                        Document.getInstance().getFrame(),
                        "process_with_error." + getStepName().getName(),
                        MessageFormat.format(
                                Messages.getString("dialog.process_with_error." + getStepName().getName() + ".message"),
                                errorCounter),
                        null);
            } else {
                LOG.info("Es ist ein Fehler bei einer Datei aufgetreten. Daher gibt es keinen extra Hinweisdialog");
            }
        } else {
            // With no errors, the success dialog is shown only when the run was not cancelled; a
            // cancellation without errors is only logged.
            if (!isCancelled) {
                //Finish ohne Fehler
                Document.getInstance().displayRedundantMessages(Document.getInstance().getFrame(), "process_without_error." + getStepName().getName(), 1);
            } else {
                LOG.info("Der Benutzer hat den Prozess abgebrochen");
            }
        }
    }

    /**
     * Ruft den als nächstes auzuführenden Prozess auf. Wenn in der Liste Fehler enthalten sind, wird der nächste Prozess nicht aufgerufen.
     *
     * @param subsequentProcess
     *          Auszuführender Prozess.
     */
    public void callSubsequentProcess(SubsequentProcess subsequentProcess) {
        // If any result is in a state other than FINISHED, ZIPPED or UNZIPPED, no subsequent
        // process is started at all.
        if(workingListContainError()) {
            return;
        }

        List<File> files = new ArrayList<>();
        for (WorkingResult workingResult : Document.getInstance().getWorkingResults()) {
            // Only FINISHED and UNZIPPED results contribute files; ZIPPED results pass the error
            // check above but add nothing to the list.
            if (workingResult.getCurrentState().equals(WorkingResult.Status.FINISHED) || workingResult.getCurrentState().equals(WorkingResult.Status.UNZIPPED)) {
                List<File> resultFiles = workingResult.getResult();
                files.addAll(resultFiles);
            }
        }

        // subsequentProcess is called without a null check, so callers must pass a non-null
        // process whenever the list contains no errors.
        subsequentProcess.callSubsequentProcess(files);
    }

    /**
     * A target path counts as saveable only when nothing exists there yet. Every collision test in
     * canMoveDocumentsToTargetFolder goes through this protected method, so a subclass can change
     * the rule in one place.
     */
    protected boolean canSaveFile(File file) {
        return !file.exists();
    }

    /**
     * Prüft, ob in der WorkingList eine Datei einen Fehler hat.
     *
     * @return true, wenn Fehler vorhanden sind.
     */
    public boolean workingListContainError() {
        // An empty list yields false. A non-empty list checked before processing yields true,
        // because NONE is not one of the accepted states.
        boolean containError = false;
        for (WorkingResult result : Document.getInstance().getWorkingResults()) {
            if (!(result.getCurrentState().equals(WorkingResult.Status.FINISHED)
                    || result.getCurrentState().equals(WorkingResult.Status.ZIPPED)
                    || result.getCurrentState().equals(WorkingResult.Status.UNZIPPED))) {
                containError = true;
                break;
            }
        }
        return containError;
    }

    /**
     * Liefert die Ergebnisliste des Auftrages. Die Liste enthält Objekte, die das Ergebnis halten, dessen Status und eventuelle Fehler.
     * 
     * @return WorkingResults.
     */
    public List<WorkingResult> getWorkingResults() {
        // A new list is returned, so adding or removing entries does not change Document's list;
        // the WorkingResult objects themselves are shared.
        return new ArrayList<>(Document.getInstance().getWorkingResults());
    }

    /*
     * (non-Javadoc)
     * @see de.dalrefen.ecard.client.control.step.Step#getForm()
     */
    @Override
    public StepFormular getForm() {
        return form;
    }

    /*
     * (non-Javadoc)
     * @see de.dalrefen.ecard.client.control.step.Step#setProcessFormular(de.dalrefen.ecard.client.model.formular.steps.StepFormular)
     */
    @Override
    public boolean setProcessFormular(StepFormular stepFormular) {
        // The order matters: form must be assigned before setSubsequentProcess, which only writes
        // to the form when it is a ProcessFormular, and before buildWorkingResult, which reads the
        // selection from it.
        super.setProcessFormular(stepFormular);
        form = stepFormular;
        setSubsequentProcess(getDefaultSubsequentProcess());

        //gemeinsame Initialisierungen
        buildWorkingResult();
        // Always reports success.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.dalrefen.ecard.client.control.step.Step#formularChanged(de.dalrefen.ecard.client.model.formular.FormularChangedEvent)
     */
    @Override
    public void formularChanged(FormularChangedEvent event) {
        // Rebuilding also resets state to NONE, so a step that had finished becomes runnable again
        // after any form change.
        buildWorkingResult();
        // State-change listeners are notified only when the file selection or the working step
        // form changed; other form changes just rebuild the list.
        if (event.changedFormular(StepFactory.StepName.selectfiles) || event.changedFormular(StepFactory.StepName.workingStep)) {
            //Start Status
            notifyAllStateChangeListener(null, event);
        }
        parent.isFinished(false);
        super.formularChanged(event);
    }

    /**
     * Jeder WorkingStep baut eine WorkingResult Liste auf. Wenn im Formular keine Auswahl getroffen wurde ist die Liste leer.
     */
    protected void buildWorkingResult() {
        LOG.trace("");

        // Resetting to NONE makes isStateComplete depend again only on parent.canProcess().
        state = WorkingState.NONE;

        Document document = Document.getInstance();

        // If form is neither selection type, both branches are skipped: the list in Document stays
        // as it was and no progress listener is notified.
        if (form instanceof SelectFilesFormular) {
            SelectFilesFormular selectFilesFormular = (SelectFilesFormular) form;
            List<ProcessFileSeen> allSelectedFiles = selectFilesFormular.getSelectedFiles();
            // A fresh list replaces the previous one before filling, so results from earlier
            // selections are dropped, and a null selection leaves an empty list.
            document.setWorkingResults(new ArrayList<>());
            if (allSelectedFiles != null) {

                for (ProcessFileSeen file : allSelectedFiles) {
                    LOG.info("file {}", file.getFile().getAbsolutePath());
                    DetachableFile detachableFile = new DetachableFile(file.getFile());
                    // Each entry starts in state NONE and keeps the ProcessFileSeen it came from.
                    document.getWorkingResults().add(new WorkingResult(detachableFile, WorkingResult.Status.NONE, file));
                }
            }
            // Listeners receive Document's live list, not a copy.
            notifyProgressListener(null, document.getWorkingResults());
        }

        if (form instanceof SelectSignedFilesFormular) {
            SelectSignedFilesFormular selectFilesFormular = (SelectSignedFilesFormular) form;
            List<ProcessSignedFile> allSelectedFiles = selectFilesFormular.getSelectedFiles();
            document.setWorkingResults(new ArrayList<>());
            if (allSelectedFiles != null) {

                for (ProcessSignedFile file : allSelectedFiles) {
                    LOG.info("add file {}", file.getFile().getAbsolutePath());
                    LOG.trace("   file {}", file.getFile().getName());
                    DetachableFile detachableFile = new DetachableFile(file.getFile());
                    // For signed files the associated detached file is also carried into the
                    // DetachableFile, which the unsigned branch does not do.
                    detachableFile.setDetachedFile(file.getDetachedFile());
                    document.getWorkingResults().add(new WorkingResult(detachableFile, WorkingResult.Status.NONE, file));
                }
            }
            notifyProgressListener(null, document.getWorkingResults());
        }
    }

    /*
     * (non-Javadoc)
     * @see de.dalrefen.ecard.client.control.step.Step#isStateComplete()
     */
    @Override
    public boolean isStateComplete() {
        // Returns true only while the step has not reached FINISHED and the parent reports that it
        // can process; after a run finishes, it stays false until buildWorkingResult resets state.
        return !WorkingState.FINISHED.equals(state) && parent.canProcess();
    }


    /**
     * Prüft, ob die übergebenen Dateien sicher auf das Ziel gespeichert werden können. Benötigt resultFileName.
     * @param targetFolderType
     * @param targetFolder "" für Origin, "http://" für http-post, "/usr/..." oder "C:\..." für lokales Zielverzeichnis.
     * @param localCopyFolder Ordner für eine zusätzliche lokale Kopie.
     * @param sourceFile
     * @param resultFileName
     * @param createDetached
     * @param multipleCmsSignatures
     * @return
     */
    protected Repeat canMoveDocumentsToTargetFolder(TargetFolderType targetFolderType, String targetFolder, String localCopyFolder, File sourceFile, String resultFileName, boolean createDetached, boolean multipleCmsSignatures) {
        // Same check with isVerification set to false, so a PDF result gets the "_signed.pdf"
        // name.
        return canMoveDocumentsToTargetFolder(targetFolderType, targetFolder, localCopyFolder, sourceFile, resultFileName, createDetached, false, multipleCmsSignatures);
    }

    /**
     * Prüft, ob die übergebenen Dateien sicher auf das Ziel gespeichert werden können. Benötigt resultFileName.
     * @param targetFolderType
     * @param targetFolder "" für Origin, "http://" für http-post, "/usr/..." oder "C:\..." für lokales Zielverzeichnis.
     * @param userLocalCopyFolder Ordner für eine zusätzliche lokale Kopie.
     * @param sourceFile
     * @param resultFileName
     * @param createDetached
     * @param isVerification
     * @param multipleCmsSignatures
     * @return
     */
    protected Repeat canMoveDocumentsToTargetFolder(TargetFolderType targetFolderType, String targetFolder, String userLocalCopyFolder, File sourceFile, String resultFileName, boolean createDetached, boolean isVerification, boolean multipleCmsSignatures) {
        // Results go next to the source file unless the target type is oneSpecial, in which case
        // targetFolder is used as given.
        String storeFolder = sourceFile.getParent();
        if (targetFolderType.equals(TargetFolderType.oneSpecial)) {
            storeFolder = targetFolder;
        }
        // The default name is the full source name plus the result's extension; the branches below
        // replace one or both parts.
        String filePrefix = sourceFile.getName();
        String fileSuffix = "";

        try {
            if (resultFileName.contains(".")) {
                // The suffix keeps the dot, e.g. resultFileName "report.pdf" gives ".pdf"; a name
                // without a dot leaves the suffix empty.
                fileSuffix = resultFileName.substring(resultFileName.lastIndexOf("."));
            }

            // With multiple CMS signatures the prefix stays the full source name, so "a.pdf"
            // becomes "a.pdf.p7s".
            if (multipleCmsSignatures) {
                fileSuffix = ".p7s";
            } else if (sourceFile.getName().toLowerCase().contains(".p7m") || sourceFile.getName().toLowerCase().contains(".enz")) {
                // For container names, the last four characters are dropped and then everything
                // from the last remaining dot. For example, "letter.pdf.p7m" becomes "letter.pdf"
                // and then "letter"; with the suffix ".pdf" this gives "letter.pdf". contains
                // matches ".p7m" or ".enz" anywhere in the name, not only at the end.
                filePrefix = sourceFile.getName().substring(0, sourceFile.getName().substring(0, sourceFile.getName().length() - 4).lastIndexOf("."));
            } else if (!isVerification && resultFileName.toLowerCase().endsWith(".pdf")) {
                filePrefix = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
                fileSuffix = "_signed.pdf";
            } else if (resultFileName.toLowerCase().endsWith(".xml")) {
                filePrefix = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
                fileSuffix = "_signed.xml";
            }
            //ELSE : default. Filename ist ok
        } catch (Exception ex) {
            // A source name without the expected dot makes substring throw, and a null
            // resultFileName fails at contains. The exception is logged and the prefix and suffix
            // computed so far are kept, e.g. the full source name with an empty suffix.
            LOG.error(ex, ex);
        }


        // This is the main output file whose existence decides the collision.
        File storeFile = new File(storeFolder, filePrefix + fileSuffix);
        boolean canSaveStoreFile = canSaveFile(storeFile);

        boolean canSaveSourceFile;
        // The source name only matters when createDetached is set, and then only for a oneSpecial
        // folder other than the source's own folder; in the source folder the source itself is
        // already there.
        if (!createDetached) {
            canSaveSourceFile = true;
        } else if (targetFolderType.equals(TargetFolderType.oneSpecial) && !Utils.isSamePath(targetFolder, sourceFile.getParentFile())) {
            canSaveSourceFile = canSaveFile(new File(targetFolder, sourceFile.getName()));
        } else {
            canSaveSourceFile = true;
        }

        boolean canSaveLocalCopyStoreFile = true;
        boolean canSaveLocalCopySourceFile = true;

        File localCopyStoreFile = null;
        File localCopySourceFile = null;

        // A local copy folder adds two more paths to check: the output name and, for detached
        // output outside the source folder, the source name.
        if (userLocalCopyFolder != null && !userLocalCopyFolder.isEmpty()) {
            localCopyStoreFile = new File(userLocalCopyFolder + "/", filePrefix + fileSuffix);
            localCopySourceFile = new File(userLocalCopyFolder + "/", sourceFile.getName());
            canSaveLocalCopyStoreFile = canSaveFile(localCopyStoreFile);

            if (!createDetached) {
                canSaveLocalCopySourceFile = true;
            } else if (!Utils.isSamePath(userLocalCopyFolder, sourceFile.getParentFile())) {
                canSaveLocalCopySourceFile = canSaveFile(new File(userLocalCopyFolder, sourceFile.getName()));
            } else {
                canSaveLocalCopySourceFile = true;
            }
        }

        // null means none of the four paths collides, so no dialog is shown and no answer is
        // stored.
        if (canSaveStoreFile && canSaveSourceFile && canSaveLocalCopyStoreFile && canSaveLocalCopySourceFile) {
            return null;
        } else {
            // A remembered "all" choice answers this collision directly and leaves fullRepeat as
            // it is.
            if (Repeat.SKIP_ALL.equals(fullRepeat)) {
                lastRepeat = Repeat.SKIP;
            } else if (Repeat.OVERWRITE_ALL.equals(fullRepeat)) {
                lastRepeat = Repeat.OVERWRITE;
            } else {
                //Dialog für die erste Datei öffnen, die nicht gespeichert werden kann
                RenameFileDialog dialog;
                // Only one dialog is shown, for the first colliding path in this order: local copy
                // output, local copy source, source in target folder, main output.
                if (userLocalCopyFolder != null && !userLocalCopyFolder.isEmpty() && !canSaveLocalCopyStoreFile) {
                    dialog = new RenameFileDialog(localCopyStoreFile);
                } else if (userLocalCopyFolder != null && !userLocalCopyFolder.isEmpty() && !canSaveLocalCopySourceFile) {
                    dialog = new RenameFileDialog(localCopySourceFile);
                } else if (!canSaveSourceFile) {
                    dialog = new RenameFileDialog(sourceFile);
                } else {
                    dialog = new RenameFileDialog(storeFile);
                }

                // Multiple CMS signatures written to the source folder overwrite an existing
                // output without asking, provided the source itself does not collide.
                if (canSaveSourceFile && (!canSaveStoreFile || !canSaveLocalCopyStoreFile) && multipleCmsSignatures && targetFolderType.equals(TargetFolderType.sameAsSourceFolder)) {
                    lastRepeat = Repeat.OVERWRITE;
                } else {
                    lastRepeat = dialog.showDialog();

                    // An "all" answer is kept in fullRepeat for the following files, and only its
                    // single-file form is returned and stored in lastRepeat.
                    if (Repeat.SKIP_ALL.equals(lastRepeat)) {
                        fullRepeat = Repeat.SKIP_ALL;
                        lastRepeat = Repeat.SKIP;
                    } else if (Repeat.OVERWRITE_ALL.equals(lastRepeat)) {
                        fullRepeat = Repeat.OVERWRITE_ALL;
                        lastRepeat = Repeat.OVERWRITE;
                    }
                }
            }
            // lastRepeat stays set after returning; moveResultDocumentToTargetFolder and
            // copyOriginalDocument read it to decide whether existing files may be replaced.
            return lastRepeat;
        }
    }

    /**
     *
     * @param createPDFInline
     * @param createXMLInline
     * @throws FileExistException
     * @throws IOException
     */
    protected File moveResultDocumentToTargetFolder(SelectTargetFolderFormular formular, File sourceFile, File resultFile, boolean createPDFInline, boolean createXMLInline, boolean createDetached) throws FileExistException, IOException, FileInUseException {
        // Defaults: no explicit result name, posting to remote targets enabled, and suffix
        // derivation enabled.
        return moveResultDocumentToTargetFolder(formular, sourceFile, resultFile, createPDFInline, createXMLInline, createDetached, true, true);
    }

    protected File moveResultDocumentToTargetFolder(SelectTargetFolderFormular formular, File sourceFile, File resultFile, String resultFileName, boolean createPDFInline, boolean createXMLInline, boolean createDetached) throws FileExistException, IOException, FileInUseException {
        // Same as the full version, with posting and suffix derivation enabled.
        return moveResultDocumentToTargetFolder(formular, sourceFile, resultFile, resultFileName, createPDFInline, createXMLInline, createDetached, true, true);
    }

    protected File moveResultDocumentToTargetFolder(SelectTargetFolderFormular formular, File sourceFile, File resultFile, boolean createPDFInline, boolean createXMLInline, boolean createDetached, boolean post, boolean filesuffix) throws FileExistException, IOException, FileInUseException {
        // Passes null as resultFileName, so the suffix is taken from resultFile's own name.
        return moveResultDocumentToTargetFolder(formular, sourceFile, resultFile, null, createPDFInline, createXMLInline, createDetached, post, filesuffix);
    }

    /**
     * Verschiebt ein Ergebnisdokument in den Zielordner, welcher im Formular steht.
     *
     * @param formular Formular aus welchem die einstellungen wie Name,Ablageort und Ordner stammen
     * @param sourceFile
     * @param resultFile
     * @param createPDFInline
     * @param createXMLInline
     * @throws FileExistException im Fehlerfall
     * @throws IOException im Fehlerfall
     * @throws FileInUseException im Fehlerfall
     * @return die gespeicherte Ergebnisdatei
     */
    protected File moveResultDocumentToTargetFolder(SelectTargetFolderFormular formular, File sourceFile, File resultFile, String resultFileName, boolean createPDFInline, boolean createXMLInline, boolean createDetached, boolean post, boolean filesuffix) throws FileExistException, IOException, FileInUseException {
        LOG.trace("");
        LOG.trace("{}", sourceFile);
        LOG.trace("{}", resultFile);

        // The -1 signal here is paired with a 1 in the finally block, so each exit, including an
        // exception, closes the writing phase.
        Document.getInstance().notifyProgressListeners(ECardProgressListener.ProgressType.WRITING_DOCUMENT_WITH_SIGNATURE, -1);

        try {

            LOG.trace("");
            //Nur bei oneSpecial kann man den Ordner selbst bestimmen
            String storeFolder = sourceFile.getParent();
            if (formular.getTargetFolderType().equals(TargetFolderType.oneSpecial)) {
                storeFolder = formular.getTargetFolder();
            }

            String filePrefix = sourceFile.getName();
            String fileSuffix = "";
            // With filesuffix false, the target name is exactly the source file's name with no
            // extension changes.
            if (filesuffix) {
                try {
                    // An explicit resultFileName takes precedence over resultFile's name for the
                    // extension, e.g. "x.tmp" with resultFileName "x.xml" gives ".xml".
                    if (resultFileName != null && resultFileName.contains(".")) {
                        fileSuffix = resultFileName.substring(resultFileName.lastIndexOf("."));
                    } else if (resultFile.getName().contains(".")) {
                        fileSuffix = resultFile.getName().substring(resultFile.getName().lastIndexOf("."));
                    }

                    // Same naming rules as canMoveDocumentsToTargetFolder, except that the PDF and
                    // XML branches test resultFile's name, and there is no verification or
                    // multiple-signature branch here.
                    if (sourceFile.getName().toLowerCase().contains(".p7m") || sourceFile.getName().toLowerCase().contains(".enz")) {
                        filePrefix = sourceFile.getName().substring(0, sourceFile.getName().substring(0, sourceFile.getName().length() - 4).lastIndexOf("."));
                    } else if (resultFile.getName().toLowerCase().endsWith(".pdf")) {
                        filePrefix = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
                        fileSuffix = "_signed.pdf";
                    } else if (resultFile.getName().toLowerCase().endsWith(".xml")) {
                        filePrefix = sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf("."));
                        fileSuffix = "_signed.xml";
                    }
                    //ELSE : default. Filename ist ok
                } catch (Exception ex) {
                    LOG.error(ex, ex);
                }
            }

            File localCopyStoreFile = null;
            if (formular.getLocalCopyFolder() != null && !formular.getLocalCopyFolder().isEmpty()) {
                // The local copy uses the same final file name as the main output.
                localCopyStoreFile = new File(formular.getLocalCopyFolder() + "/", filePrefix + fileSuffix);
            }

            if (TargetFolderType.oneSpecial.equals(formular.getTargetFolderType()) && formular.getTargetFolder().contains("://") && !formular.getTargetFolder().contains("file:")) {
                LOG.trace("Ziel: http:// ...");
                // For remote targets, the result is renamed to its final name inside its own
                // current directory and scheduled for deletion when the JVM exits, since the
                // remote side keeps the real copy.
                File storeFile = new File(resultFile.getParentFile(), filePrefix + fileSuffix);
                storeFile.deleteOnExit();
                Utils.moveFile(resultFile, storeFile);
                LOG.trace("moveFile : ok : {}", resultFile);

                boolean sendPostOk;
                if (post) {
                    LOG.trace("try post ...");
                    URLConnector urlConn = new CommonsUrlConnector(Document.getInstance().getFrame());
                    try {

                        LOG.trace("sendPost ... {}", storeFile);
                        // The response body is returned as a string and checked below for error
                        // markers.
                        String postResponseStr = urlConn.sendPost(new URL(formular.getTargetFolder()), "fileName", storeFile);
                        LOG.trace("sendPost : ok");

                        // Any "<error>" marker is a failure; "<fileexist" only selects the
                        // step-specific file-exists message over the generic one naming the file.
                        if (postResponseStr.contains("<error>")) {
                            LOG.trace("");
                            if (postResponseStr.contains("<fileexist")) {
                                LOG.info("");
                                Document.getInstance().reportError(ErrorCode.CANNOT_SAVE_OUTPUT, false,
                                        new Object[]{Messages.getString("step." + stepName + ".error.fileexist.text"), formular.getTargetFolder(), ""});

                            } else {
                                LOG.trace("");
                                Document.getInstance().reportError(ErrorCode.CANNOT_SAVE_OUTPUT, false,
                                        new Object[]{storeFile.getName(), formular.getTargetFolder(), ""});
                            }
                            LOG.trace("");
                            // This IOException is not caught by the handlers below, so it reaches
                            // the caller directly.
                            throw new IOException(new SignerException(ErrorCode.CANNOT_SAVE_OUTPUT, null));
                        }

                        sendPostOk = true;
                        LOG.trace("sendPostOk : ok");

                    } catch (IllegalArgumentException | MalformedURLException ex) {
                        LOG.trace("");
                        Document.getInstance().reportError(ErrorCode.CONNECTION_ERROR, false, new Object[]{formular.getTargetFolder(), ""});
                        LOG.error(ex, ex);
                        throw new IOException(ex);
                    } catch (SignerException e) {
                        LOG.trace("");
                        Document.getInstance().reportError(e.getErrorCode(), false, new Object[]{formular.getTargetFolder()});
                        LOG.error(e,e);
                        throw new IOException(e);
                    }
                } else {
                    // Without posting, the renamed file counts as delivered, so the local copy
                    // below can still be made.
                    sendPostOk = true;
                    LOG.trace("sendPostOk : ok");
                }

                if (sendPostOk && localCopyStoreFile != null) {
                    // A remembered SKIP or SKIP_ALL aborts before the local copy with
                    // CancelFileExistException; OVERWRITE_ALL is promoted to fullRepeat before
                    // copying.
                    if (lastRepeat != null) {
                        switch (lastRepeat) {
                            case OVERWRITE_ALL:
                                fullRepeat = Repeat.OVERWRITE_ALL;
                                lastRepeat = Repeat.OVERWRITE;
                                break;
                            case SKIP_ALL:
                            case SKIP:
                                resultFile.deleteOnExit();
                                throw new CancelFileExistException("File exist in target folder.");
                            default:
                                //do nothing
                                break;
                        }
                    }
                    Utils.copyFile(storeFile, localCopyStoreFile);
                }
                // The returned file is the renamed file in the result's directory, not a path at
                // the remote target.
                return storeFile;
            }

            // From here on the target is a local folder.
            File storeFile =  new File(storeFolder, filePrefix + fileSuffix);

            //Prüfen auf storeFolder
            testWriteToFolder(storeFile);
            //Evtl Prüfen auf localCopyFolder
            if (localCopyStoreFile != null) {
                // Both folders are checked before anything is moved, so an unwritable local copy
                // folder stops the call while the result is still in place.
                testWriteToFolder(localCopyStoreFile);
            }
            // Verschieben des Ergebnisdokuments in den TargetFolder
            boolean moved = Utils.moveFile(resultFile, storeFile);
            // A failed move is reported as the file being in use by another program.
            if(!moved) {
                // Newlines and tabs in the path are replaced with spaces before logging and
                // reporting, so the path stays on one line.
                String path = storeFile.getAbsolutePath().replaceAll("[\n\r\t]", " ");
                LOG.info("{} is in use by other program.", path);
                Document.getInstance().reportError(ErrorCode.FILE_IN_USE, true, new Object[]{path});
                throw new FileInUseException("File is in use by other program.");
            }

            // A copy is made only when the local copy folder is a different directory; otherwise
            // storeFile is already the local copy.
            if (localCopyStoreFile != null && !localCopyStoreFile.getParentFile().getAbsolutePath().equals(storeFile.getParentFile().getAbsolutePath())) {
                //Wo anders als im TargetFolder werden nur Kopien gespeichert
                Utils.copyFile(storeFile, localCopyStoreFile);
            }

            return storeFile;
        } finally {
            // Closes the writing phase opened with -1 above, on every exit path.
            Document.getInstance().notifyProgressListeners(ECardProgressListener.ProgressType.WRITING_DOCUMENT_WITH_SIGNATURE, 1);
        }
    }

    protected void testWriteToFolder(File storeFile) throws FileExistException {
        // A null file is accepted and skips the check.
        if(storeFile == null) {
            return;
        }

        if (!Utils.isFolderWriteable(storeFile.getParentFile())) {
            LOG.trace("");
            // The error is reported for the parent folder, and its error object is then attached
            // to every working result, not only the current one.
            Document.getInstance().reportError(ErrorCode.CANNOT_WRITE_TO_FOLDER, true, new Object[]{storeFile.getParent()});

            for (WorkingResult workingResult : Document.getInstance().getWorkingResults()) {
                workingResult.setErrorObject(Document.getInstance().getLastReportedErrorObject());
            }

            // An unwritable folder is signalled with FileExistException.
            throw new FileExistException("File exist in target folder.");
        }
    }

    /**
     * Kopiert ein AusgangsDokument in den Zielordner, welcher im Formular steht.
     *
     * @param formular Formular aus welchem die einstellungen wie Name,Ablageort und Ordner stammen
     * @param sourceFile
     * @throws IOException im Fehlerfall
     * @return die kopierte Datei, oder null bei einem Schreibfehler
     */
    protected File copyOriginalDocument(SelectTargetFolderFormular formular, File sourceFile) throws IOException, FileExistException {
        LOG.trace("");
        // Paired with the 1 in the outer finally, so every exit closes the writing phase.
        Document.getInstance().notifyProgressListeners(ECardProgressListener.ProgressType.WRITING_DOCUMENT_WITH_SIGNATURE, -1);
        try {

            LOG.trace("");
            // Here the remote test looks only at the target string, which may be null, and not at
            // the target folder type.
            if (formular.getTargetFolder() != null && formular.getTargetFolder().contains("://") && !formular.getTargetFolder().contains("file:")) {
                //Zielordner -> http://
                LOG.trace("Ziel : {}", formular.getTargetFolder());

                boolean sendPostOk = false;
                // An unreadable or missing source is not posted; sendPostOk stays false, no local
                // copy is made, and sourceFile is still returned.
                if (sourceFile.canRead() && sourceFile.exists()) {

                    LOG.trace("");
                    URLConnector urlConn = new CommonsUrlConnector(Document.getInstance().getFrame());
                    LOG.trace("");
                    try {

                        LOG.trace("sendPost ...");
                        String postResponseStr = urlConn.sendPost(new URL(formular.getTargetFolder()), "fileName", sourceFile);
                        LOG.trace("sendPost ok");

                        if (postResponseStr.contains("<error>")) {
                            LOG.trace("");
                            if (postResponseStr.contains("<fileexist")) {
                                LOG.trace("");
                                // This message key is fixed and does not depend on the step name,
                                // unlike in moveResultDocumentToTargetFolder.
                                Document.getInstance().reportError(ErrorCode.CANNOT_SAVE_OUTPUT, false, new Object[]{Messages.getString("step.sign.error.fileexist.text"), formular.getTargetFolder(), ""});

                            } else {
                                LOG.trace("");
                                Document.getInstance().reportError(ErrorCode.CANNOT_SAVE_OUTPUT, false, new Object[]{sourceFile.getName(), formular.getTargetFolder(), ""});
                            }
                            throw new IOException(new SignerException(ErrorCode.CANNOT_SAVE_OUTPUT, null));
                        }

                        sendPostOk = true;

                    } catch (MalformedURLException | SignerException ex) {
                        LOG.trace("");
                        throw new IOException(ex);
                    }
                }

                if (sendPostOk && formular.getLocalCopyFolder() != null && !formular.getLocalCopyFolder().isEmpty()) {
                    LOG.trace("");
                    File copiedLocalCopyFile = new File(formular.getLocalCopyFolder(), sourceFile.getName());
                    // An existing local copy blocks the call unless the last answer was OVERWRITE;
                    // a remembered OVERWRITE_ALL also reaches lastRepeat as OVERWRITE.
                    if (copiedLocalCopyFile.exists() && !Repeat.OVERWRITE.equals(lastRepeat)) {
                        LOG.trace("");
                        throw new FileExistException(copiedLocalCopyFile.getName());
                    }
                    Utils.copyFile(sourceFile, copiedLocalCopyFile);
                }
                // For a remote target the source itself is returned, because no local target file
                // is created.
                return sourceFile;
            }

            LOG.trace("");
            File copiedLocalCopyFile = null;
            OutputStream ostr = null;
            InputStream istr = null;
            File copiedFile = null;
            try {
                String storeFolder = sourceFile.getParent();
                if (formular.getTargetFolderType().equals(TargetFolderType.oneSpecial)) {
                    storeFolder = formular.getTargetFolder();
                }

                // The copy keeps the source's name; only the folder changes, and only for
                // oneSpecial.
                copiedFile = new File(storeFolder, sourceFile.getName());

                if (formular.getLocalCopyFolder() != null && !formular.getLocalCopyFolder().isEmpty()) {
                    copiedLocalCopyFile = new File(formular.getLocalCopyFolder(), sourceFile.getName());
                }

                //Zielordner ist der Quellordner: nur ggf. die lokale Kopie anlegen
                if (Utils.isSamePath(copiedFile.getParentFile(), sourceFile.getParentFile())) {
                    if (copiedLocalCopyFile == null || Utils.isSamePath(copiedLocalCopyFile.getParentFile(), copiedFile.getParentFile())) {
                        return sourceFile;
                    } else {
                        Utils.copyFile(copiedFile, copiedLocalCopyFile);
                        return sourceFile;
                    }
                }

                // An existing target file blocks the copy unless the last answer was OVERWRITE.
                if (copiedFile.exists() && !Repeat.OVERWRITE.equals(lastRepeat)) {
                    throw new FileExistException(copiedFile.getName());
                }

                ostr = new FileOutputStream(copiedFile);
                istr = new FileInputStream(sourceFile);

                // The buffer is 1024 * 1024 * 16 = 16,777,216 bytes, and only the count actually
                // read is written on each pass, until read returns -1.
                byte[] buf = new byte[1024 * 1024 * 16];
                int read;
                read = istr.read(buf);
                while (read != -1) {
                    ostr.write(buf, 0, read);
                    read = istr.read(buf);
                }
            } catch (IOException e) {
                LOG.error(e, e);
                copiedFile = null;
            } finally {
                // Both streams are closed whether the copy succeeded, failed or returned early.
                Utils.closeStream(ostr);
                Utils.closeStream(istr);
            }

            // After a successful copy, the local copy is taken from the new file and only into a
            // different directory; both branches return copiedFile.
            if (copiedFile != null) {
                if (copiedLocalCopyFile != null && !Utils.isSamePath(copiedLocalCopyFile.getParentFile(), copiedFile.getParentFile())) {
                    Utils.copyFile(copiedFile, copiedLocalCopyFile);
                }
                return copiedFile;
            } else {
                return copiedFile;
            }
        } finally {
            Document.getInstance().notifyProgressListeners(ECardProgressListener.ProgressType.WRITING_DOCUMENT_WITH_SIGNATURE, 1);
        }
    }

    /**
     * Liefert den DefaultProzess, der als nächstes auszuführende Prozess gesetzt wird.
     *
     * @return Defaultprozess.
     */
    public abstract SubsequentProcess getDefaultSubsequentProcess();

    public SubsequentProcess getSubsequentProcess() {
        // The subsequent process lives on the form, so it is only available when the form is a
        // ProcessFormular; otherwise the getter returns null.
        if (form instanceof ProcessFormular) {
            return ((ProcessFormular) form).getSubsequentProcess();
        }
        return null;
    }

    public void setSubsequentProcess(SubsequentProcess subsequentProcess) {
        // For any other form type the setter does nothing.
        if (form instanceof ProcessFormular) {
            ((ProcessFormular) form).setSubsequentProcess(subsequentProcess);
        }
    }

    /**
     * Überprüft bevor eine neue Funktion angestoßen wird, ob die Quelldatei existiert, nicht leer ist und ob in den Zielordner geschrieben werden kann.
     *
     * @param workingResult Enthält die Ein/AusgabeDateien
     * @param targetFolderType Art des Zielordners
     * @return true wenn die Vorbedingungen erfüllt sind, sonst false
     */
    protected boolean checkSourceFileBeforeProcess(WorkingResult workingResult, TargetFolderType targetFolderType) {
        Document documentInstance = Document.getInstance();
        DetachableFile file = workingResult.getSourceFile();

        // Checks run in a fixed order and stop at the first failure. Each failure reports its
        // error, attaches the reported error object to the result, sets the state to ERROR and
        // returns false.
        if (!file.exists()) {
            LOG.error("FILE_NOT_FOUND");
            documentInstance.reportError(ErrorCode.FILE_NOT_FOUND, true, new Object[]{workingResult.getSourceFile()});
            workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
            workingResult.setCurrentState(WorkingResult.Status.ERROR);
            return false;
        }

        //SOURCE_FILE
        if (file.isFile() && file.length() == 0) {
            LOG.error("FILE_IS_EMPTY");
            documentInstance.reportError(ErrorCode.FILE_IS_EMPTY, true, new Object[]{workingResult.getSourceFile()});
            workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
            workingResult.setCurrentState(WorkingResult.Status.ERROR);
            return false;
        }

        // Any directory is rejected with SOURCE_DIR_EMPTY, whatever its contents.
        if (file.isDirectory()) {
            LOG.error("SOURCE_DIR_EMPTY");
            documentInstance.reportError(ErrorCode.SOURCE_DIR_EMPTY, true, new Object[]{workingResult.getSourceFile()});
            workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
            workingResult.setCurrentState(WorkingResult.Status.ERROR);
            return false;
        }

        // Writability of the source folder is checked only when results go next to the source;
        // other target types are not checked here.
        if (targetFolderType.equals(TargetFolderType.sameAsSourceFolder)) {
            if (!Utils.canWrite(workingResult.getSourceFile().getParentFile().getAbsolutePath())) {
                LOG.error("CANNOT_WRITE_TO_FOLDER");
                documentInstance.reportError(ErrorCode.CANNOT_WRITE_TO_FOLDER, true, new Object[]{workingResult.getSourceFile().getParentFile().getAbsolutePath()});
                workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
                workingResult.setCurrentState(WorkingResult.Status.ERROR);
                return false;
            }
        }

        return true;
    }

    /**
     * Markiert das WorkingResult als fehlerhaft, meldet die Exception und zählt den ErrorCounter um 1 hoch.
     *
     * @param resultInput {@link ResultInput }
     * @return immer false.
     */
    protected boolean checkResult(ResultInput resultInput) {
        // The counter is raised on the passed object, so the caller reads the new count from the
        // same ResultInput.
        resultInput.errorCounter++;
        Document documentInstance = Document.getInstance();
        resultInput.workingResult.setCurrentState(WorkingResult.Status.ERROR);
        LOG.trace("");
        // Every exception is reported as UNKNOWN, with its toString as the only parameter.
        documentInstance.reportError(ErrorCode.UNKNOWN, true, new Object[]{resultInput.exception.toString()});
        resultInput.workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
        // Always false, so callers can return the result of this call directly.
        return false;
    }

    /**
     * Setzt Step zurück damit man ihn neu nutzen kann.
     */
    @Override
    public void resetProcess() {
        // After the base reset, the default subsequent process is put back on the form, replacing
        // any process chosen for the previous run.
        super.resetProcess();
        //Für weitere Ausführungen muss jetzt wieder der DefaultProzess gesetzt werden
        if (form instanceof ProcessFormular) {
            ((ProcessFormular) form).setSubsequentProcess(getDefaultSubsequentProcess());
        }
    }

}
