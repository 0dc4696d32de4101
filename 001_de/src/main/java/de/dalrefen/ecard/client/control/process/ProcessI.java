package de.dalrefen.ecard.client.control.process;

import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Pluggable process, loaded by ServiceLoader in ProcessFactory. Implementations therefore need a
 * public no-argument constructor.
 */
public interface ProcessI {

	public List<Step> getSteps();
	
	public int getStepsCount();

	public void setCurrentStep(String step);

	public void setFirstStep();

	public Step getCurrentStep();

	public void nextUncompleteStep();

	public void previousIncompleteStep();

	public void nextStep();

	public void previousStep();

	public boolean hasNextStep();
	
	public boolean hasPreviousStep();

	/**
	 * ProcessFactory uses this value as a map key and compares it by identity. It must return the
	 * same instance on every call.
	 */
	public ProcessName getProcessName();

	public boolean startProcess(ProcessFormular processFormular);

	public boolean canProcess();

	public List<String> getCompleteDetails();

	public boolean restartProcess();

	public boolean cancelProcess();

	public FrameworkStatus.FrameworkState getState();

	public void isFinished(boolean success);

	public boolean stopProcess();

	public ProcessFormular getProcessFormular();


	
	// Methods for Property stuff ###########

	public XMLProperties getProperties();

	/**
	 * Property Methods mostly needed for the right settings of the particular
	 * process.
	 * 
	 * @param xmlProperties, these are the properties gathered from the config.
	 */

	public void setProperties(XMLProperties xmlProperties);
	
	/**
	 * Registered listeners receive processChange when the process starts, stops or finishes.
	 */
	public void addProcessListener(ProcessListener processGUI);

	public void removeProcessListener(ProcessListener processGUI);



	public Step getStep(String stepName);

	/**
	 * @return the LicenceTyp that is valid for the current process
	 */
	public LicenceTyp getLicenceTyp();

	public boolean canOpenProcessFile();

	public boolean canShowPopUpMenu();

	public JPopupMenu getPopUpMenu(JTable propositionsTable, File filePNR);

	public boolean canOpenResultFile();

	public boolean canRunProcess();

	/**
	 * @return a new process formular implementation
	 */
	public ProcessFormular createNewFormular();

	/**
	 * creates a cloned formular out of the existing oe, when possible. If not,
	 * still new instance of the formular will be givven back.
	 * 
	 * @param processFormular
	 *            the original formular, will be cloned
	 * @return the cloned process formular of the old process formular
	 */
	public ProcessFormular createNewFormular(ProcessFormular processFormular);

	public ResetConfigPanel getResetConfigPanel();
	
	public List<ProcessConfigComponent> getConfigComponents();
	
	/**
	 * Identifies this process when it is attached as a subsequent process.
	 */
	public String getSubsequentProcessUID();

	public void setSubsequentProcessUID(String uid);

	HashMap<String, LicenceTyp> getDefaultLicenceTypes();

	ProcessConfigI getConfig();
	
	public void addProcessRessourceBundle();
}
