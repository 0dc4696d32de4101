/*
 * Runs the verify step over every working result held by the shared Document singleton. It first
 * builds the working results and checks that a special report folder can be written. For each
 * source file it then checks the file, settles conflicts with the report file, calls
 * VerifyFunction.verify and stores an ErrorObject on the result. Once a cancel or an aborting
 * error occurs, every later file is marked aborted instead. finished closes the progress, shows
 * the finish dialog, runs an optional subsequent process and tells listeners and the parent step
 * that the run is over.
 */
package de.dalrefen.ecard.client.verify.control.step;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.dalrefen.ecard.client.model.licence.Licence;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.dalrefen.ecard.client.verify.VerifyFunction;
import de.dalrefen.ecard.client.verify.gui.step.VerifyView;
import de.dalrefen.ecard.client.verify.model.formular.process.VerifyProcessFormular;
import de.drariren.csl.ECardProgressListener;
import de.drariren.csl.VerifyProtocolType;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validiert die uebergebenen Dokumente (WorkingResult)
 */
public class Verify extends WorkingStep {

	private static final Logger LOG = LogManager.getLogger(Verify.class);

	public Verify() {
		// Registers this step with the WorkingStep base under the verify step name.
		super(StepFactory.StepName.verify);
		LOG.info("");
	}

	public void setJComponent(){ 
		// The view receives this step, so it is created against the current instance and stored in
		// the inherited viewPanel field.
		this.viewPanel = new VerifyView(this);
	}
	// setDefaults()
	// ********************************************************
	/**
	 * Aendert das Formular gemaeß den Defaultwerten der Config
	 */
	@Override
	public void setDefaults(XMLProperties propertiesForNode){
		super.setDefaults(propertiesForNode);
		// After the base class applies the node's defaults, state change listeners are notified
		// with the same properties.
		notifyAllStateChangeListener(null, propertiesForNode);
	}
	/**
	 * Liest die Informationen vom Formular und startet ueber die VerifyFunction den Verifikations-Call.
	 * Die Informationen werden anschließend wieder in das Dokument zurueckgespeichert.
	 */
	public void run(SubsequentProcess process){
		LOG.info("------- Start Validieren ... -------");
		// Clears the inherited lastRepeat and fullRepeat answers and the document's last error
		// before the loop reads any of them.
		reset();
		VerifyProcessFormular verifyForm = (VerifyProcessFormular)form;
		// Fills the document's working-result list, which both the folder check and the loop below
		// iterate over.
		buildWorkingResult();
		Document documentInstance = Document.getInstance();
		if ( !canMoveToTargetFolder(verifyForm) ) {
			// Every file counts as an error here: with 3 working results the call becomes
			// finished(process, true, 3).
			finished(process, true, documentInstance.getWorkingResults().size()); // Alle Dateien uebernommen, alle mit Fehler
			return;
		}
		String protocolSuffix = VerifyFunction.getProtocolSuffix(this);
		VerifyProtocolType protocolType = VerifyFunction.getProtocolType(this);
		ErrorCode errorCode;
		// The progress type is opened with -1 here and closed with 1 in finished.
		documentInstance.notifyProgressListeners(ECardProgressListener.ProgressType.CALCULATE_HASH_FOR_VERIFICATION, -1);
		int errorCounter = 0;
		List<WorkingResult> workingResultList = documentInstance.getWorkingResults();
		boolean cancelled = false;
		for (WorkingResult workingResult : workingResultList) {
			// Resetting per file means the last reported error read after a failed source check
			// belongs to this file only.
			documentInstance.resetLastErrorObject();
			if ( cancelled ){
				// Files reached after a cancel are marked ABORTED and reported as FILE_CANCELLED,
				// but are not added to errorCounter.
				workingResult.setCurrentState(WorkingResult.Status.ABORTED);
				errorCode = ErrorCode.FILE_CANCELLED;
				documentInstance.reportError(errorCode, false, new Object[]{workingResult.getSourceFile()});
				continue;
			}
			// A failed source check counts as an error; abortError of the error it reported
			// decides whether all remaining files are cancelled.
			if ( !checkSourceFileBeforeProcess(workingResult, verifyForm.getVerifyReportTargetFolderType())){
				// Check ob warning oder Fehler:
				cancelled = documentInstance.getLastReportedErrorObject().abortError();
				errorCounter++;
				continue;
			} 
			// The report file to check is the source path with the protocol suffix appended; on
			// CANCEL or SKIP answers the helper has already marked the file ABORTED.
			Repeat currentRepeat = canMoveToTargetFolder(verifyForm, workingResult, protocolSuffix);
			if ( Repeat.CANCEL == lastRepeat) {
				cancelled = true; // Alle noch fehlenden Dateien ebenfalls abbrechen
				errorCounter++;
				continue;
			}
			// A skipped file stays unverified and is counted as an error.
			if (Repeat.SKIP.equals(currentRepeat) || Repeat.SKIP_ALL.equals(currentRepeat) ){
				errorCounter++;
				continue; // diese Datei nicht verifizieren;
			}
			try {
				VerifyFunction.verify(verifyForm, workingResult, protocolType);
				// OK only means a response and an overall result exist; the content of that result
				// is not examined here.
				errorCode = checkResult(workingResult.getValidateResponse()); // prueft, ob ein Gesamtergebnis vorliegt
				setResult(workingResult, errorCode);
			} catch (Exception ex) {
				// Any exception sets UNKNOWN and the ERROR state, reports the exception text, and
				// may cancel all following files through abortError.
				errorCounter++;
				LOG.error(ex, ex);
				errorCode = ErrorCode.UNKNOWN;
				setResult(workingResult, errorCode);
				documentInstance.reportError(errorCode, true, new Object[]{ex.toString()});
				workingResult.setCurrentState(WorkingResult.Status.ERROR);
				cancelled = documentInstance.getLastReportedErrorObject().abortError();
			}
		}
		
		finished(process, cancelled, errorCounter);
		LOG.info("------- Validieren abgeschlossen -------");
	}
		
	/**
	 * Always builds a new ErrorObject, replacing any earlier one on the result; the code's
	 * description is formatted with the absolute source path as argument {0}.
	 */
	private void setResult(WorkingResult workingResult, ErrorCode errorCode) {
		ErrorObject errorObject = new ErrorObject();
		errorObject.setErrorCode(errorCode);
		errorObject.setErrorMessage(MessageFormat.format(errorObject.getErrorCode().getDescription(), workingResult.getSourceFile().getAbsolutePath()));
		workingResult.setErrorObject(errorObject);
	}
	
	/**
	 * Returns UNKNOWN when the response or its cumulated result is null, otherwise OK.
	 */
	private ErrorCode checkResult(ValidateResponse validateResponse) {
		if ( validateResponse == null ) {
			return ErrorCode.UNKNOWN;
		}
	    CumulatedValidationResult result = validateResponse.getOverallResult(true);
		if ( result == null ) {
			return ErrorCode.UNKNOWN;
		}
		return ErrorCode.OK;
	}
	
	private void reset() {
		lastRepeat = null;
		fullRepeat = null;
		Document.getInstance().resetLastErrorObject();
	}

	/**
	 * The order matters: state is CALLING_SUBSEQUENT_PROCESS only while the optional process runs,
	 * and FINISHED is set before listeners and the parent are informed.
	 */
	private void finished(SubsequentProcess process, boolean cancelled, int errorCounter) {
		Document documentInstance = Document.getInstance();
		List<WorkingResult> workingResultList = documentInstance.getWorkingResults();
		documentInstance.notifyProgressListeners(ECardProgressListener.ProgressType.CALCULATE_HASH_FOR_VERIFICATION, 1);
		displayFinishDialog(cancelled, errorCounter);
		state = WorkingState.CALLING_SUBSEQUENT_PROCESS;
		if (process != null) {
			super.callSubsequentProcess(process);
		}
		state = WorkingState.FINISHED;
		notifyProgressListener(null, workingResultList);
		notifyAllStateChangeListener(null, workingResultList);
		LOG.info("Validieren beenden.");
		parent.isFinished(true);
	}

	/**
	 * Only the oneSpecial folder type needs a writability check; any other type passes at once.
	 */
	private boolean canMoveToTargetFolder(VerifyProcessFormular verifyFormular) {
		if ( verifyFormular.getVerifyReportTargetFolderType() != TargetFolderType.oneSpecial){
			return true;
		}
		if ( Utils.canWrite(verifyFormular.getVerifyReportTargetFolder()) ) {
			return true;
		}
		LOG.trace("");
		// The error is reported a single time, and the resulting error object is then shared by
		// every working result.
		ErrorCode errorCode = ErrorCode.CANNOT_WRITE_TO_FOLDER;
		Document documentInstance = Document.getInstance();
		documentInstance.reportError(errorCode, false, new Object[]{verifyFormular.getVerifyReportTargetFolder()});
		List<WorkingResult> workingResultList = documentInstance.getWorkingResults();
		// Nur Fehler-Nachricht an alle weiterreichen, nicht reporten:
		for (WorkingResult workingResult : workingResultList) {
			workingResult.setErrorObject(documentInstance.getLastReportedErrorObject());
			workingResult.setCurrentState(WorkingResult.Status.ERROR);
		}
		return false;
	}

	/**
	 * Delegates to the inherited canMoveDocumentsToTargetFolder and returns its answer unchanged.
	 */
	private Repeat canMoveToTargetFolder(VerifyProcessFormular verifyFormular, WorkingResult workingResult, String protocolSuffix) {
		ErrorCode errorCode;
		Document documentInstance = Document.getInstance();
		Repeat currentRepeat = canMoveDocumentsToTargetFolder(verifyFormular.getVerifyReportTargetFolderType(), verifyFormular.getVerifyReportTargetFolder(), verifyFormular.getLocalCopyFolder(),
				workingResult.getSourceFile(), workingResult.getSourceFile() + protocolSuffix, false, true, false);
		// CANCEL, SKIP and SKIP_ALL all abort this file and report FILE_CANCELLED; any other
		// answer leaves the result untouched.
		if ( Repeat.CANCEL == currentRepeat || Repeat.SKIP == currentRepeat || Repeat.SKIP_ALL == currentRepeat){
			workingResult.setCurrentState(WorkingResult.Status.ABORTED);
			errorCode = ErrorCode.FILE_CANCELLED;
			documentInstance.reportError(errorCode, false, new Object[]{workingResult.getSourceFile()});
		}
		return currentRepeat;
	}
	// ********************************************************************************************************************************************************************************************
	// ***   Defaults
	// ********************************************************************************************************************************************************************************************
	
	public SubsequentProcess getDefaultSubsequentProcess() {
		// The default subsequent process is looked up in Config by the UID the parent holds.
		return Config.getInstance().getSubsequentProcess(parent.getSubsequentProcessUID());
	}

	public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
		// Enables two licence keys: this step's own key and the subsequent-process settings key.
		HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
		processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);	
		processLicenceTypes.put(Licence.Keys.general_actions_settings_subsequentprocess.toString(), LicenceTyp.enable);
		return processLicenceTypes;
	}
}
