package de.dalrefen.ecard.client.control.process;

import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.gui.ProcessChooseView;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Loads every ProcessI implementation through ServiceLoader and caches one formular per
 * ProcessName.
 */
public class ProcessFactory {
	private List<ProcessI> allProcesses;
	/**
	 * ProcessName does not override equals or hashCode. Entries are therefore found only with the
	 * identical ProcessName instance.
	 */
	private HashMap<ProcessName, ProcessFormular> formularMap = new HashMap<ProcessName, ProcessFormular>();
	private ProcessChooseView processChoose;

	public void setProcessChooseView(ProcessChooseView processChoose) {
		this.processChoose = processChoose;
	}

	/**
	 * @param processChoose
	 *            if not null it should not be the processChooseGUI within the
	 *            mainFrame. Otherwise it will be handled as the mainFrame. So
	 *            only new ProcessChoosePanel() should be inserted here in this
	 *            case.
	 */
	public ProcessFactory(ProcessChooseView processChoose) {
		// Registers itself before loading processes, so Document always returns the most recently
		// constructed factory.
		Document.getInstance().setProcessFactory(this);
		this.processChoose = processChoose;
		allProcesses = new ArrayList<ProcessI>();
		
		// Factory for Process implementation
		for (ProcessI process : ServiceLoader.load(ProcessI.class
        )) {
			allProcesses.add(process);
		}

		Document.getInstance().setProductFunctions(
				ProductFunctions.getInstance());
	}

	public ProcessChooseView getProcessChoose() {
		return processChoose;
	}

	/**
	 * Distributes the properties, then returns the shared list as it is, without sorting it.
	 */
	public List<ProcessI> getProcesses(XMLProperties properties) {
		this.setProperties(properties);
		return allProcesses;
	}

	public List<ProcessI> getProcesses() {
		// Sorts the shared list in place. Callers get the live list, not a copy.
		allProcesses.sort(new ProcessComparator());
		return allProcesses;
	}

	/**
	 * @return XMLProperties containing all properties of the associated
	 *         processes
	 */
	public XMLProperties getProperties() {
		XMLProperties result = new XMLProperties();
		for (ProcessI process : allProcesses) {
			// Each process's properties are grouped under its process name.
			result.addAll(process.getProcessName().getName(), process.getProperties());
		}
		return result;
	}

	/**
	 * Reseting processes to default values
	 */
	public void resetProcesses() {
		// Discards every cached formular, then pushes empty properties to all processes.
		formularMap = new HashMap<ProcessName, ProcessFormular>();
		this.setProperties(new XMLProperties());
	}

	/**
	 * Takes the given properties and distributes them to the belonging
	 * processes.
	 * 
	 * @param xmlProperties
	 */
	public void setProperties(XMLProperties xmlProperties) {
		// Null leaves the settings of every process unchanged.
		if (xmlProperties == null) {
			return;
		}
		for (ProcessI process : allProcesses) {
			process.setProperties(xmlProperties.getPropertiesForNode(process
					.getProcessName().getName()));
		}
	}

	/**
	 * Takes the given properties and distributes them to the process with the
	 * given name.
	 * 
	 * @param processName
	 * @param xmlProperties
	 */
	public void setProperties(ProcessName processName, XMLProperties xmlProperties) {
		if (xmlProperties == null) {
			return;
		}
		for (ProcessI process : allProcesses) {
			// Matches only the identical ProcessName instance, because equals is not overridden.
			if (process.getProcessName().equals(processName)) {
				process.setProperties(xmlProperties.getPropertiesForNode(process
						.getProcessName().getName()));
			}
		}
	}

	/**
	 * @param processes
	 *            when this should only be a current formular of a running
	 *            process.
	 * @return the currently on the gui visible formular og the current process.
	 *         But use this only handcarefull! Mostly for consistence reacones
	 *         better to make a new one.
	 */
	public ProcessFormular getProcessesFormular(ProcessI processes) {
		// Created lazily and cached. Later calls return the same object until it is replaced or
		// reset.
		ProcessFormular p = formularMap.get(processes.getProcessName());
		if (p == null) {
			p = processes.createNewFormular();
			formularMap.put(processes.getProcessName(), p);
		}
		return p;
	}

	/**
	 * @param processes
	 *            the process for which the new formular should be
	 *            generated.
	 * @return the a new formular of the current process. This is only needet
	 *         when a new process shuld be run.
	 */
	public ProcessFormular getNewProcessesFormularInstance(ProcessI processes) {
		ProcessFormular p = null;
		// With the integrated WS in use, the process gets a fresh formular. Otherwise it gets a
		// copy of the stored one, or a new one if none is stored. Either way the result replaces
		// the cached entry.
		if (Document.getInstance().getProductFunctions()
				.enableGeneralIntegratedWS().useInProcess()
	    ) {
			// nur ein neues Formular zurückgeben wenn auch Integrierter WS
			p = processes.createNewFormular();
		} else {
			// sonst soll das identische Formular genutzt werden!
			p = createClonedProcessesFormularInstance(processes);
		}
		formularMap.put(processes.getProcessName(), p);
		return p;
	}

	/**
	 * @param processes
	 *            the process for which the cloned formular should be
	 *            generated.
	 * @return the cloned formular of the current process, or a new one if the
	 *         process has no stored formular yet.
	 */
	public ProcessFormular createClonedProcessesFormularInstance(
	        ProcessI processes) {

		// The result is not stored. The cache keeps the previous formular.
		ProcessFormular p = formularMap.get(processes.getProcessName());
		if (p == null) {
			p = processes.createNewFormular();
		} else {
			p = processes.createNewFormular(p);
		}
		return p;
	}

	/**
	 * This method is for updating the stored formular for the process. When a
	 * process is stoped o just aborted the changes in the process must be
	 * stored ind the formular. This ca be done by using this method.
	 * 
	 * @param processes
	 *            the process for which the formular should be stored.
	 * @param processFormular
	 *            the formular to store; ignored if null
	 */
	public void setProcessesFormularInstance(ProcessI processes,
	        ProcessFormular processFormular) {
		// Null is ignored, so the previously cached formular stays.
		if (processFormular != null) {
			formularMap.put(processes.getProcessName(), processFormular);
		}
	}

	/**
	 * @param pn
	 * @return return a single process by using the specifig processName
	 */
	public ProcessI getProcess(ProcessName pn) {
		ProcessI p = null;
		// The loop does not stop at a match, so if several processes match, the last one wins.
		// Returns null when none matches.
		for (ProcessI process : allProcesses) {
			if (process.getProcessName().equals(pn)) {
				p = process;
			}
		}
		return p;
	}

	/**
	 * @param pn
	 * @return return a single process by using the specifig processName
	 */
	public ProcessI getProcess(String pn) {
		ProcessI p = null;
		for (ProcessI process : allProcesses) {
			// Compares name strings, so unlike getProcess(ProcessName) it also matches other
			// instances with an equal name. A null pn matches nothing.
			if (process.getProcessName().getName().equals(pn)) {
				p = process;
			}
		}
		return p;
	}

	/**
	 * Set the specific error to all current working results.
	 * 
	 * @param errorObject
	 *            ErrorObject to set
	 */
	public void setErrorObjectToAllCurrentWorkingResults(
	        ErrorObject errorObject) {
		List<WorkingResult> workingResults = Document.getInstance()
		        .getWorkingResults();
		// A null list from Document is treated as empty.
		for (int i = 0; workingResults != null && i < workingResults.size(); i++) {
			WorkingResult workingResult = workingResults.get(i);
			workingResult.setErrorObject(errorObject);
		}
	}
}
