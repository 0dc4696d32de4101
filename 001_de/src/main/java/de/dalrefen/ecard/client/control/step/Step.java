package de.dalrefen.ecard.client.control.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.formular.FormularChangeListener;
import de.dalrefen.ecard.client.model.formular.FormularChangedEvent;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstrakte Basisklasse für die Schritte eines Prozesses
 */
public abstract class Step implements StepI, FormularChangeListener {

	private static final String APPLICATION_NODE_KEY = "application";
	/**
	 * Prozess, zu dem der Schritt gehört
	 */
	protected ProcessI parent;

	/**
	 * Liste, welche bei Zustandsänderungen benachrichtigt werden sollen, im Rahmen des Prozessmanagements
	 */
	protected List<StepChangedListener> stateChangeListener;

	/**
	 * Properties, welche sich auf den Bereich application/ beziehen
	 */
	protected Properties applicationProperties;

	/** Properties des Schritts */
	protected XMLProperties stepProperties;

	protected final StepFactory.StepName stepName;

	/**
	 * @see StepI#getJComponent()
	 */
	protected JComponent viewPanel;


	private static final Logger LOG = LogManager.getLogger(Step.class);

	/**
	 * erzeugt eine Instanz
	 * @param newStepName für welche Aufgabe der Schritt zuständig ist
	 */
	protected Step(StepFactory.StepName newStepName) {
		stepName = newStepName;
		applicationProperties = new Properties();
	}

	/**
	 * @return <code>stepsEnum</code> für welche Aufgabe der Schritt zuständig ist
	 */
	@Override
	public StepFactory.StepName getStepName() {
		return stepName;
	}

	@Override
	public JComponent getJComponent() {
		return viewPanel;
	}

	/**
	 * @return den Prozess zu welchem der Schritt gehört
	 */
	@Override
	public ProcessI getParent() {
		return parent;
	}

	/**
	 * Setzt den Prozess, zu welchem der Schritt gehört
	 * @param parent
	 */
	@Override
	public void setParent(ProcessI parent) {
		this.parent = parent;
	}

	@Override
	public void removeStateChangeListener(StepChangedListener changeListener) {
		if (stateChangeListener != null) {
			stateChangeListener.remove(changeListener);
		}
	}

	@Override
	public void addStateChangeListener(StepChangedListener changeListener) {
		// The list is created on the first registration, and a listener already contained,
		// compared by equals, is not added twice.
		if (stateChangeListener == null) {
			stateChangeListener = new ArrayList<StepChangedListener>();
		}
		if ( ! stateChangeListener.contains(changeListener)) {
			stateChangeListener.add(changeListener);
		}
	}
	
	/**
	 * wenn sich zwei Objekte unterscheiden wird der Zustand gesetzete 
	 * prüft zwei Objekte auf Veränderung durch <code>equals</code>
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyAllStateChangeListener(Object oldValue, Object newValue) {
		// Null to null counts as unchanged. Null to a value notifies, and so does a value to null,
		// because equals(null) is false.
		boolean changedValue = (oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue));
		if(changedValue) {
			notifyAllStateChangeListener();
		}
	}

	/**
	 * Benachrichtigt die angemeldeten StateChangeListener
	 */
	private void notifyAllStateChangeListener() {
		if (stateChangeListener == null) {
			return;
		}
		for (StepChangedListener changeListener : stateChangeListener) {
			// Each listener receives its own ChangeEvent with this step as the source.
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Setzt die zugehörige Stepliste auf Aktiv
	 */
	private void setActiveStep(boolean isActiv) {
		LOG.trace("");
		if (stateChangeListener != null) {
			for (StepChangedListener changeListener : stateChangeListener) {
				changeListener.setActive(isActiv);
			}
		}
	}

	/**
	 * startet den Schritt, löscht den temporären Ordner und setzt den Schritt aktiv
	 * @return true, wenn ein Formular vorhanden ist, sonst false
	 */
	@Override
	public boolean startState() {
		LOG.info(getStepName().getName());
		deleteTempFolder();
		// The folder is cleared before listeners are marked active. The step counts as started
		// only when a form exists.
		setActiveStep(true); // dokumentieren, dass der Step aktiv ist
		return getForm() != null;
		
	}

	/**
	 * bricht den Schritt ab und löscht den temporären Ordner
	 */
	@Override
	public boolean cancelState(){
		LOG.info(getStepName().getName());
		deleteTempFolder();
		return true;
	}

	/**
	 * setzt den Schritt inaktiv und löscht den temporären Ordner
	 */
	@Override
	public void finishState() {
		setActiveStep(false);
		deleteTempFolder();
	}

	/**
	 * erzeugt eine Kopie der internen Properties Datei und hängt mit Setter erzeugte <code>applicationProperties</code> mit den Property des Steps zusammen
	 * @return eine XML Property Datei für den angelegten Schritt inkl. ApplicationProperty
	 **/
	@Override
	public Properties getDefaults() {
		if(stepProperties == null){
			stepProperties = new XMLProperties();
		}
		// The application properties are merged into the step's own properties on every call. A
		// clone is returned, so edits by the caller do not reach this step.
		stepProperties.addAll(Step.APPLICATION_NODE_KEY, applicationProperties);
		return (Properties)stepProperties.clone();
	}

	/**
	 * setzt den Prozessparameter wie Application Parameter
	 * @param propertiesForNode Eigenschaften aus der XMLDatei
	 */
	@Override
	public void setDefaults(XMLProperties propertiesForNode) {
		if(propertiesForNode != null){
			// A null argument keeps both earlier property sets. Otherwise applicationProperties is
			// replaced by the application node of the given properties.
			applicationProperties = propertiesForNode.getPropertiesForNode(Step.APPLICATION_NODE_KEY);
			this.stepProperties = propertiesForNode;
		}
	}

	/**
	 * @return Eigenschaften, welche global für die Anwendung gültig sind <code>(application/key)</code>
	 */
	@Override
	public Properties getApplicationProperties() {
		// Callers receive a copy, so changes must go through setApplicationProperty.
		return (Properties) applicationProperties.clone();
	}

	/**
	 * @param key Name der noch zu prüfenden Eigenschaft
	 * @return Wert der Eigenschaft
	 */
	@Override
	public String getApplicationProperty(String key) {
		return applicationProperties.getProperty(key);
	}

	/**
	 * @return eine Kopie der Eigenschaften des Schritts
	 */
	public Properties getStepProperties() {
		return (Properties) stepProperties.clone();
	}

	/**
	 * setzt eine Eigenschaft der Anwendung
	 * @param key       <code>String</code>
	 * @param value     <code>String</code>
	 */
	@Override
	public void setApplicationProperty(String key, String value) {
		applicationProperties.setProperty(key, value);
	}

	/**
	 * meldet den Schritt als Listener am Formular an
	 *
	 * @param formular StepFormular
	 * @return true
	 */
	@Override
	public boolean setProcessFormular(StepFormular formular){
		LOG.info(getStepName().getName());
		formular.addFormularChangeListener(this);
		return true;
	}

	/**
	 * überprüft, ob ein Feld des Formulars geändert wurde
	 * @param formularChangeEvent Ereignis mit dem Schritt, bei dem der Zustand des Formulars geändert wurde
	 */
	@Override
	public void formularChanged(FormularChangedEvent formularChangeEvent) {
		// Only events for this step's name notify, and they do so without the equals check used
		// for value changes.
		if ( formularChangeEvent.changedFormular( getStepName() ) ) {
			notifyAllStateChangeListener();
		}
	}

	/**
	 * @return der Lizenztyp
	 */
	public LicenceTyp getLicenceTyp(){
		String key = getLicenceTypKey();
		return Document.getInstance().getProductFunctions().getLicence(key);
	}
	
	/**
	 * @return der LicenceKey aus dem ProduktfunktionenDokument
	 */
	public String getLicenceTypKey() {
		//gibt den LicenceKey vom jeweiligen Step zurück
		String processname = "process/"+parent.getProcessName().getName();
		// For example, for a process whose name is P, selectfiles gives process/P/sourcefolder and
		// selectkeys gives process/P/key, while unlisted steps keep process/P. The parent must be
		// set before this is called.
		switch( getStepName() ){
			case selectcertificates:
				processname += "/key";
				break;
			case selectkeys:
				processname += "/key";
				break;
			case selectfiles:
				processname += "/sourcefolder";
				break;
			case selecttargetfolder:
				processname += "/targetfolder";
				break;
			case options:
				processname += "/"+StepFactory.StepName.options.name();
				break;
			case addTrustedCertificate:
				processname += "/"+StepFactory.StepName.addTrustedCertificate.name();
				break;
		}
		return processname;
	}
	
	/**
	 * gibt den lokalisierten Hinweistext zurück, sofern der Schritt nicht completed ist
	 * @return <code>String</code>
	 */
	@Override
	public String getInCompleteDetails() {
		if (isStateComplete()) {
			return null;
		}
		// The message key is the step name followed by .incomplete.tooltip. A complete step yields
		// null.
		return Messages.getString(getStepName().getName() + ".incomplete.tooltip");
	}

	/**
	 * löscht den [TEMP]/boreum Ordner
	 */
	@Override
	public void resetProcess() {
		LOG.info(getStepName().getName());
		deleteTempFolder();
	}
	
	/**
	 * erzeugt und liefert temp Ordner für Signer zurück
	 */
	public static File getTempFolder(){
		File temp = new File( new File(System.getProperty("java.io.tmpdir")), "boreum");
		// A failed creation is only logged at debug level. The File is returned either way, so
		// callers cannot assume the folder exists.
		if ( !temp.exists() && !temp.mkdirs()){
			LOG.debug("could not create folder: {}", temp);
		}
		return temp;
	}
	
	/**
	 * löscht den komplett boreum ordner
	 */
	protected void deleteTempFolder() {
		// This is the same folder as getTempFolder. Every start, cancel, finish and reset of any
		// step removes it entirely, so files placed there do not outlive a step transition.
		File temp = new File( System.getProperty("java.io.tmpdir"));
		File signerFolder = new File(temp, "boreum");
		
		if (signerFolder.exists()) {
			Utils.deleteRecursive(signerFolder, true);
		}
	}
	
	
}
