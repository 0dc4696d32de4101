package de.dalrefen.ecard.client.control.step;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.util.HashMap;
import java.util.Properties;

import javax.swing.JComponent;

/**
 * Schnittstelle eines Prozessschritts, über die der Prozess seine Schritte steuert
 */
public interface StepI {

	StepFactory.StepName getStepName();

	/**
	 * @return die Ansicht des Schritts
	 */
	JComponent getJComponent();

	/**
	 * erzeugt die Ansicht des Schritts
	 */
	void setJComponent();

	ProcessI getParent();

	void setParent(ProcessI parent);

	void addStateChangeListener(StepChangedListener changeListener);

	void removeStateChangeListener(StepChangedListener changeListener);

	boolean startState();

	boolean cancelState();

	void finishState();

	Properties getDefaults();

	void setDefaults(XMLProperties propertiesForNode);

	Properties getApplicationProperties();

	String getApplicationProperty(String key);

	void setApplicationProperty(String key, String value);

	boolean setProcessFormular(StepFormular formular);

	/**
	 * @return das Formular des Schritts, null solange keines gesetzt ist
	 */
	StepFormular getForm();

	/**
	 * @return true, wenn alle Angaben des Schritts vollständig sind
	 */
	boolean isStateComplete();

	String getInCompleteDetails();

	void resetProcess();

	/**
	 * @return die voreingestellten Lizenztypen des Schritts je Lizenzschlüssel
	 */
	HashMap<String, LicenceTyp> getDefaultLicenceTypes();
}
