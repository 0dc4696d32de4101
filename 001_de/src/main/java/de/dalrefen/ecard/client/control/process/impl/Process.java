/*
 * Drives a wizard-like sequence of steps and ties it to the shared framework state held by the
 * Document singleton. A current index moves through the step list. Navigation finishes the old
 * step, moves the index past steps whose licence type is not visible, then starts the new step and
 * notifies listeners. Starting, restarting, cancelling, stopping and finishing a run each set
 * Document's framework state. The same form is passed to every step, and completeness of all
 * non-working steps decides whether processing may go on. Properties are stored per step, keyed by
 * step name, plus the subsequent process UID.
 */
package de.dalrefen.ecard.client.control.process.impl;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessListener;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepI;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.model.ApplicationPolicy;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkInstanceHandler;
import de.dalrefen.ecard.client.model.FrameworkStatus.FrameworkState;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectSignedFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Process implements ProcessI {

	/**
	 * Top-level key that carries the subsequent process UID in the same XMLProperties that holds
	 * the per-step nodes, so it should not equal any step name.
	 */
	private static final String SUBSEQUENT_PROCESS_UID = "subsequent_process_uid";
	private static final Logger LOG = LogManager.getLogger(Process.class);
	protected ProcessFormular form;
	/**
	 * current step
	 */
	protected int currentIndex = 0;

	/**
	 * List with all steps of this process
	 */
	private final List<Step> steps;
	
	/**
	 * Process listeners
	 */
	protected final List<ProcessListener> listeners;
	
	/**
	 * 
	 * Detailinformation of all incomplete steps
	 */
	private List<String> completeDetails = new ArrayList<String>();
	/**
	 * Read back by startProcess when the same form is started again, and written to and read from
	 * the properties under SUBSEQUENT_PROCESS_UID.
	 */
	private String subsequentProcessUID;

	/**
	 * Konstruktor 
	 */
	protected Process(XMLProperties properties) {
		super();

		this.steps = new LinkedList<Step>();
		this.listeners = new LinkedList<ProcessListener>();
		
		// The step list is still empty here, so only the subsequent process UID is taken from
		// these properties; per-step defaults take effect only through later setProperties calls,
		// after steps are added.
		setProperties(properties);
		
		addProcessRessourceBundle();
	}

	/**
	 * This method add a step at the end of this process.
	 * 
	 * @param step
	 *            The step to add.
	 */
	public void addStep(final Step step) {
		this.steps.add(step);
		// The parent link is set whichever overload is used, so every step in the list knows this
		// process.
		step.setParent(this);
	}
	
	/**
	 * This metod could be call to add a step in the process list at
	 * a specific position
	 * 
	 * @param index - of the step
	 * @param step - the process step which should be added 
	 */
	public void addStep(final int index, final Step step) {
		this.steps.add(index, step);
		step.setParent(this);
	}

	/**
	 * This method call could be used to find out how many steps
	 * are inside the current process
	 * 
	 * @return the steps number
	 */
	@Override
	public int getStepsCount() {
		return this.steps.size();
	}

	/**
	 * This method provides a list of all steps inside the process
	 *  
	 * @return steps
	 */
	@Override
	public List<Step> getSteps() {
		// A new list is returned, so callers can reorder or drop entries without touching this
		// process, although the Step objects are shared.
		return new ArrayList<Step>(this.steps);
	}

	/**
	 * Returns the {@link Step} with the given name. If the no such {@link Step} 
	 * exists, then <code>null</code> is returned.
	 */
	@Override
	public Step getStep(final String stepName) {
		Step result = null;
		for (final Step step : this.steps) {
			// The first step whose name matches wins; a null stepName matches nothing and yields
			// null.
			if (step.getStepName().getName().equals(stepName)) {
				result = step;
				break;
			}
		}
		return result;
	}
	/**
	 * This method notifies all process listeners
	 */
	private void notifyProcessListeners() {
		// The details are cleared before listeners run, so any listener that calls
		// getCompleteDetails gets a list built from the current step states rather than stale
		// text.
		completeDetails = new ArrayList<String>();
		for (final ProcessListener l : this.listeners) {
			l.processChange();
		}
	}
	
	@Override
	public void addProcessListener(final ProcessListener listener) {
		if (listener != null) {
			this.listeners.add(listener);
		}
	}
	
	@Override
	public void removeProcessListener(final ProcessListener listener) {
		this.listeners.remove(listener);
	}
	
	@Override
	public void setCurrentStep(final String stepName) {
		int i;

		for (i = 0; i < this.steps.size(); i++) {
			final Step step = this.steps.get(i);
			if (step.getStepName().getName().equals(stepName)) {
				// The old step is finished only when a match exists; for an unknown name the index
				// stays as it is, but listeners are still notified below.
				finishCurrentStep();
				this.currentIndex = i;
				startCurrentStep();
				break;
			}
		}
		notifyProcessListeners();
	}
	
	@Override
	public void setFirstStep() {
		LOG.debug("setFirstStep");
		finishCurrentStep();
		this.currentIndex = findFirstStep();
		startCurrentStep();
		notifyProcessListeners();
	}

	private int findFirstStep() {
		int stepIndex = 0;
		// The loop stops one short of the end, so if no step is visible the last index is
		// returned; e.g. visibility flags [false, false, true] give 2, and [false, false, false]
		// also give 2.
		while (stepIndex < (this.steps.size() - 1)) {
			if (this.steps.get(stepIndex).getLicenceTyp().isVisible()) {
				break;
			}
			stepIndex++;
		}
		return stepIndex;
	}
	
	/**
	 * finished the current state
	 */
	private void finishCurrentStep() {
		getCurrentStep().finishState();
	}

	/**
	 * start current state
	 */
	private void startCurrentStep() {
		// If the whole process is not licensed as visible, no step is started and listeners are
		// not notified here.
		if(!getLicenceTyp().isVisible()) {
			LOG.info("Licence type: is not visible");
			return;
		}

		if(!this.steps.get(this.currentIndex).getLicenceTyp().isVisible()){
			// nextStep finishes this step, moves the index and calls this method again, so the
			// lines below run once in that nested call and then once more here on the new current
			// step.
			nextStep();
		}
		this.completeDetails = new ArrayList<String>();
		
		// Called only for its side effect of filling completeDetails for the listeners notified
		// next.
		canProcess();
		notifyProcessListeners();
		
		getCurrentStep().startState();
	}

	@Override
	public Step getCurrentStep() {
		return this.steps.get(this.currentIndex);
	}

	@Override
	public boolean startProcess(final ProcessFormular processFormular) {
		LOG.debug(getProcessName().getName());
		// Steps take a StepFormular, so any other form is refused with false before any state
		// changes.
		if(!(processFormular instanceof StepFormular)){
			return false;
		}
		
		// This runs before the form is replaced, so it empties the file list of the form from the
		// previous run; with no previous form nothing happens.
		this.clearFileList();
		
		// A new form object is adopted as is. When the same form is started again, its subsequent
		// process is looked up afresh from Config using the stored UID.
		if(!processFormular.equals(this.form)) {
			this.form = processFormular;
		}
		else {
			this.form.setSubsequentProcess(Config.getInstance().getSubsequentProcess(getSubsequentProcessUID()));
		}
		Document.getInstance().resetLastErrorObject();
		this.completeDetails = new ArrayList<String>();

		LOG.info("FrameworkState : {} -> working ", Document.getInstance().getCurrentFrameworkState());
		Document.getInstance().setCurrentFrameworkState(FrameworkState.working);

		// Every step receives the same form instance, so data a step writes into it is seen by the
		// later steps.
		for(final StepI step : this.steps){
			step.setProcessFormular((StepFormular) this.form);
		}
		startCurrentStep();
		return true;
	}
	
	@Override
	public boolean restartProcess() {
		LOG.info("FrameworkState : {} -> working ", Document.getInstance().getCurrentFrameworkState());
		Document.getInstance().setCurrentFrameworkState(FrameworkState.working);
		
		// The cast in this call requires the last step in the list to be a WorkingStep.
		this.clearRestartFileList();
		
		finishCurrentStep();
		
		// Each step resets its own state before the index returns to the first visible step.
		for (final StepI step : this.steps) {
			step.resetProcess();
		}		
		
		this.currentIndex = findFirstStep();
		startCurrentStep();
		LOG.debug("restartProcess");
		notifyProcessListeners();
		return true;
	}
	
	@Override
	public boolean cancelProcess() {
		LOG.info("FrameworkState {} -> cancelled ", Document.getInstance().getCurrentFrameworkState());
		Document.getInstance().setCurrentFrameworkState(FrameworkState.cancelled);
		finishCurrentStep();
		// The index is moved but no step is started, so after cancelling the first step stays
		// inactive until a start or navigation call.
		this.currentIndex = findFirstStep();
		notifyProcessListeners();
		LOG.trace("");
		return true;
	}
	
	/**
	 * This method will remove all FINISHED, UNZIPPED and ZIPPED files
	 * from the file list while holding a block request on the form.
	 */
	private void clearRestartFileList() {
		// The block request wraps all removals so the form sees them as one batch, and it is
		// released once the loop ends.
		this.form.addBlockRequest();
		final List<WorkingResult> workingResults = ((WorkingStep)this.steps.get(this.steps.size() - 1)).getWorkingResults();
		for (final WorkingResult workingResult : workingResults) {
			// Only results in FINISHED, UNZIPPED or ZIPPED state are dropped, so files that did
			// not get through stay selected for the restart.
			if (workingResult.getCurrentState().equals(WorkingResult.Status.FINISHED)
					|| workingResult.getCurrentState().equals(WorkingResult.Status.UNZIPPED)
					|| workingResult.getCurrentState().equals(WorkingResult.Status.ZIPPED)) {
				
				if (this.form instanceof SelectFilesFormular) {
					((SelectFilesFormular)this.form).removeSelectedFile((ProcessFileSeen)workingResult.getProcessFile());
				}
				if (this.form instanceof SelectSignedFilesFormular) {
					((SelectSignedFilesFormular)this.form).removeSelectedFile((ProcessSignedFile)workingResult.getProcessFile());
				}
			}
		}
		this.form.removeBlockRequest();
	}
	
	/**
	 * This methode will clear the file list for the current process
	 */
	private void clearFileList() {
		// The signed-files form is checked first; any other form type leaves the list untouched.
		if (this.form instanceof SelectSignedFilesFormular) {
			((SelectSignedFilesFormular)this.form).removeAllFiles();
		} else if(this.form instanceof SelectFilesFormular) {
			((SelectFilesFormular)this.form).removeAllFiles();
		} 
	}

	@Override
	public boolean stopProcess() {
		LOG.info("Stop Process...");

		final Document documentInstance = Document.getInstance();
		LOG.info("FrameworkState : {} ", documentInstance.getCurrentFrameworkState());
		// Cancelled and initializing states are kept; any other state, including finished, becomes
		// online.
		if (!documentInstance.getCurrentFrameworkState().equals(FrameworkState.cancelled)
				&& !documentInstance.getCurrentFrameworkState().equals(FrameworkState.initializing)) {
			LOG.info("FrameworkState : {} -> online ", documentInstance.getCurrentFrameworkState());
			documentInstance.setCurrentFrameworkState(FrameworkState.online);
		}
		finishCurrentStep();
		this.currentIndex = findFirstStep();
		notifyProcessListeners();
		
		// Hiding is skipped while initializing. Without an instance handler the run is instead
		// ended through reportError, with ABORTED after a cancel and OK otherwise.
		if (ApplicationPolicy.hideAfterProcess.equals(documentInstance.getApplicationPolicy())
				&& !documentInstance.getCurrentFrameworkState().equals(FrameworkState.initializing)) {
			final FrameworkInstanceHandler singleInstanceHandler = documentInstance.getSingleInstanceHandler();
			if (singleInstanceHandler != null) {
				singleInstanceHandler.hide();
			} else {
				// For example, a stop after cancelProcess reports ABORTED, while a stop from the
				// working state reports OK, because the state was set to online just above.
				int errorCode = ErrorCode.ABORTED.getReturnCode();
				if (!FrameworkState.cancelled.equals(documentInstance.getCurrentFrameworkState())) {
					errorCode = ErrorCode.OK.getReturnCode();
				}
				documentInstance.reportError(errorCode, false, new Object[]{getProcessName().getName()});
			}
		}
		LOG.info("Stop Process done.");
		return true;
	}

	/**
	 * Lets each subclass decide whether isFinished may hide the application once processing has
	 * finished.
	 */
	protected abstract boolean couldHideAfterProcess();

	@Override
	public void isFinished(final boolean isFinished) {
		LOG.info("Set Prozess finished : {} ", isFinished);
		final Document documentInstance = Document.getInstance();
		
		// Clears the suppression of the "error.while_processing" element at every call, whatever
		// the outcome.
		Config.getInstance().removeSuppressedElement("error.while_processing");
		
		final FrameworkState oldValue = documentInstance.getCurrentFrameworkState();
		
		// A cancelled run keeps its state: a late finish report neither moves it to finished nor
		// notifies listeners.
		if (!FrameworkState.cancelled.equals(oldValue)) {
			
			if(isFinished) {
				LOG.info("FrameworkState : {} -> finished ", Document.getInstance().getCurrentFrameworkState());
				documentInstance.setCurrentFrameworkState(FrameworkState.finished);
				// The process policy goes back to its default only on a successful finish.
				documentInstance.setProcessPolicy(ProcessPolicy.useDefault);
			} else {
				LOG.info("FrameworkState : {} -> working ", Document.getInstance().getCurrentFrameworkState());
				documentInstance.setCurrentFrameworkState(FrameworkState.working);
			}
			
			// Listeners are notified only on a real change, e.g. working to finished, not on a
			// repeated working report.
			if(!documentInstance.getCurrentFrameworkState().equals(oldValue)) {
				LOG.debug("FrameworkState was changed, notify : {} --> {}", oldValue, documentInstance.getCurrentFrameworkState());
				notifyProcessListeners();
			}
		}

		if(isFinished && ApplicationPolicy.hideAfterProcess.equals(documentInstance.getApplicationPolicy())) {
			if(couldHideAfterProcess()) {
				LOG.debug("AppPolicy --> hideAfterProcess && couldHideAfterProcess && isFinish");

				final FrameworkInstanceHandler singleInstanceHandler = documentInstance.getSingleInstanceHandler();
				if(singleInstanceHandler != null) {
					LOG.debug("call singleInstanceHandler.hide()");
					singleInstanceHandler.hide();
					// After hiding, the process chooser is pointed at the root process, so the
					// next showing starts there.
					Document.getInstance().getProcessFactory().getProcessChoose().showProcess(RootProcessName.getInstance());
				} else {
					LOG.debug("singleInstanceHandler == null --> reportError with OK/Aborted");
					int errorCode = ErrorCode.ABORTED.getReturnCode();
					// Here OK is reported only if the state actually became finished; if a cancel
					// kept the state at cancelled, ABORTED is reported.
					if (FrameworkState.finished.equals(documentInstance.getCurrentFrameworkState())) {
						errorCode = ErrorCode.OK.getReturnCode();
					}
					documentInstance.reportError(errorCode, false, new Object[]{getProcessName().getName()});
				}
			}
		}
	}

	@Override
	public FrameworkState getState() {
		return	Document.getInstance().getCurrentFrameworkState();
	}

	@Override
	public ProcessFormular getProcessFormular() {
		return this.form;
	}
	
	@Override
	public boolean hasNextStep() {
		boolean hasNext = false;
		// The indexes from the current one up to, but not including, the last are checked; e.g.
		// with 4 steps and currentIndex 1, indexes 1 and 2 are tested.
		for (int i = this.currentIndex; i < (this.steps.size() - 1); i++) {
			if(this.steps.get(i).getLicenceTyp().isVisible()) {
				hasNext = true;
				break;
			}
		}

		return hasNext;
	}
	
	@Override
	public boolean hasPreviousStep() {
		boolean hasPrevius = false;
		// True as soon as any visible step lies before the current index.
		for (int i = 0; i < this.currentIndex; i++) {
			if(this.steps.get(i).getLicenceTyp().isVisible()) {
				hasPrevius = true;
				break;
			}
		}
		
		return hasPrevius;
	}
	
	
	@Override
	public void nextUncompleteStep() {
		LOG.debug("nextUncompleteStep");
		finishCurrentStep();
		// If the current step is not complete, the index stays and the same step is started again.
		if(this.steps.get(this.currentIndex).isStateComplete()) {
			boolean currentStepIsUncomplete;
			boolean nextStepIsNotProcessableWorkingStep;
			do {
				this.currentIndex++;
				if(this.currentIndex >= this.steps.size()) {
					LOG.debug("currentIndex >= steps.size()");
					break;
				}
				if(this.steps.get(this.currentIndex).getLicenceTyp().isVisible()) {
					// A visible step stops the loop when it is not a SkippableStep, is not
					// complete, or is a SkippableStep whose skipStep() returns false; invisible
					// steps never stop it.
					currentStepIsUncomplete = (!(this.steps.get(this.currentIndex) instanceof SkippableStep)
													|| !this.steps.get(this.currentIndex).isStateComplete()
													|| ((this.steps.get(this.currentIndex) instanceof SkippableStep)
															&& !((SkippableStep)this.steps.get(this.currentIndex)).skipStep()));
				} else {
					currentStepIsUncomplete = false;
				}
				
				nextStepIsNotProcessableWorkingStep = false;
				// The loop also stops in front of a WorkingStep while canProcess() is false, so
				// the user stays on the last step before processing. Each canProcess call here
				// also adds to completeDetails.
				if(this.currentIndex < (this.steps.size() - 1)) {
					nextStepIsNotProcessableWorkingStep = 
							(this.steps.get(this.currentIndex + 1) instanceof WorkingStep)
								&& !canProcess();
				}
			} while(!currentStepIsUncomplete && !nextStepIsNotProcessableWorkingStep);
	
			// Running past the end, e.g. index 3 with 3 steps, is pulled back to the last index 2.
			if(this.currentIndex >= getStepsCount()) {
				this.currentIndex = getStepsCount() - 1;
			}
		}
		startCurrentStep();
		notifyProcessListeners();
	}
	
	@Override
	public void nextStep() {
		finishCurrentStep();
		do {
			// The index moves at least once and stops at the last index even if that step is
			// invisible. At the last index the increment gives size(), which the check below pulls
			// back.
			this.currentIndex++;
		} while(this.currentIndex < (getStepsCount() - 1) 
				&& !this.steps.get(this.currentIndex).getLicenceTyp().isVisible());
		
		if(this.currentIndex >= getStepsCount()) {
			this.currentIndex = getStepsCount() - 1;
		}
		startCurrentStep();
		notifyProcessListeners();
	}
	
	@Override
	public void previousStep() {
		LOG.debug("prevStep");
		finishCurrentStep();
		do {
			// The index moves at least once and stops at 0 even if step 0 is invisible. Going back
			// from 0 gives -1, which is replaced by the first visible step below.
			this.currentIndex--;
		} while(this.currentIndex > 0 
				&& !this.steps.get(this.currentIndex).getLicenceTyp().isVisible());
		if(this.currentIndex < 0) {
			this.currentIndex = findFirstStep();
		}
		startCurrentStep();
		notifyProcessListeners();
	}
	
	@Override
	public void previousIncompleteStep() {
		LOG.debug("previousIncompleteStep");
		finishCurrentStep();
		boolean prevIsIncomplete;
		do {
			this.currentIndex--;
			prevIsIncomplete = false;
			// A visible step stops the loop unless it is a complete SkippableStep whose skipStep()
			// returns true; invisible steps are passed over until index 0.
			if(this.steps.get(this.currentIndex).getLicenceTyp().isVisible()) {
				prevIsIncomplete = (!this.steps.get(this.currentIndex).isStateComplete()
										|| !(this.steps.get(this.currentIndex) instanceof SkippableStep)
										|| !((SkippableStep)this.steps.get(this.currentIndex)).skipStep());
			}
		} while(this.currentIndex > 0 && !prevIsIncomplete);
		
		startCurrentStep();
		notifyProcessListeners();
	}

	/**
	 * This method is used to provide the properties for this process which holds
	 * other properties from the steps inside this process. To reach these
	 * properties, these properties will be add under the respective Name/UID of the step rule
	 *
	 * @return XMLProperties
	 */
	@Override
	public XMLProperties getProperties() {
		LOG.trace("");
		final XMLProperties properties = new XMLProperties();
		for (final Step step : this.steps) {
			final Properties props = step.getDefaults();
			// Each step's defaults are added under a node named after the step, the same key that
			// setProperties uses to hand them back.
			properties.addAll(step.getStepName().getName(), props);
		}

		if (getSubsequentProcessUID() != null) {
			properties.put(SUBSEQUENT_PROCESS_UID, getSubsequentProcessUID());
		}

		return properties;
	}
	
	/**
	 * This method is used to distribute the given properties
	 * to the respective Steps inside this process 
	 * 
	 * @param properties - the properties for all process steps 
	 */
	@Override
	public void setProperties(final XMLProperties properties) {
		LOG.trace("");
		// A null argument changes nothing, not even the subsequent process UID.
		if(properties == null) return;

		final Object subSequenceProcessUIDObj = properties.get(SUBSEQUENT_PROCESS_UID);
		// Only a String value is accepted; a missing or differently typed value keeps the current
		// UID.
		if (subSequenceProcessUIDObj instanceof String) {
			setSubsequentProcessUID((String)subSequenceProcessUIDObj);
		}

		for (final Step step : this.steps) {
			// Each step gets only its own node, looked up by its step name.
			step.setDefaults(properties.getPropertiesForNode(step.getStepName().getName()));
		}
	}
	
	@Override
	public boolean canProcess() {
		boolean canProcess = true;
		boolean isStepComplete;
		for(final StepI step : this.steps){
			// Working steps are left out, so the result depends only on the steps that collect
			// input.
			if (!(step instanceof WorkingStep)) {
				isStepComplete = step.isStateComplete();
				// Each distinct incomplete-detail text is recorded once, even across repeated
				// calls before the list is reset.
				if (!isStepComplete 
						&& !this.completeDetails.contains(step.getInCompleteDetails())) {
					this.completeDetails.add(step.getInCompleteDetails());
				}
				// Every step is still visited after the first failure, so the details list covers
				// all incomplete steps, not just the first.
				canProcess = canProcess && isStepComplete;
			}
		}
		return canProcess;
	}
	
	@Override
	public List<String> getCompleteDetails() {
		// The list is rebuilt from scratch and the live field is returned, so a later navigation
		// or canProcess call may change or replace what the caller holds.
		this.completeDetails = new ArrayList<String>();
		canProcess();
		
		return this.completeDetails;
	}
	
	@Override
	public LicenceTyp getLicenceTyp() {
		// The licence key is "process/" plus the process name, the same key used as the default in
		// getDefaultLicenceTypes.
		return Document.getInstance().getProductFunctions().getLicence("process/" + getProcessName().getName());
	}

	@Override
	public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
		final HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
		for(final StepI step : getSteps()) {
			// Steps are merged in list order, so a later step's entry replaces an earlier one with
			// the same key.
			processLicenceTypes.putAll(step.getDefaultLicenceTypes());
		}
		// Put last, so the process entry defaults to disable even if a step supplied that key.
		processLicenceTypes.put("process/" + getProcessName().getName(), LicenceTyp.disable);
		return processLicenceTypes;
	}

	@Override
	public String getSubsequentProcessUID() {
		return this.subsequentProcessUID;
	}

	@Override
	public void setSubsequentProcessUID(final String processUID) {
		this.subsequentProcessUID = processUID;
	}

	@Override
	public String toString() {
		return getProcessName().getName();
	}

}
