/*
 * Defines the signature verification process: three steps run in order (file selection, options,
 * verification), backed by one lazily created VerifyConfig. Saving and loading the process
 * settings go through the base class first, and then VerifyConfig adds or reads the validation
 * server section. The configuration dialog component and the default licence table use the same
 * "process/verify/options" key family, so the dialog is enabled or hidden by the licences declared
 * here. The process opens process and result files and never hides after running, and it has no
 * popup menu.
 */
package de.dalrefen.ecard.client.verify.control.process.impl;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.StepI;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.dalrefen.ecard.client.verify.control.step.Options;
import de.dalrefen.ecard.client.verify.control.step.SelectFiles;
import de.dalrefen.ecard.client.verify.control.step.Verify;
import de.dalrefen.ecard.client.verify.gui.dialog.config.components.CertificateValidationServerConfig;
import de.dalrefen.ecard.client.verify.gui.dialog.config.components.VerifyResetPanel;
import de.dalrefen.ecard.client.verify.model.formular.process.impl.VerifyFormular;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyProcess extends de.dalrefen.ecard.client.control.process.impl.Process {
    
    private final static Logger log = LoggerFactory.getLogger(VerifyProcess.class);
    
    /**
     * Its name "verify" is the source for the licence keys built in getDefaultLicenceTypes, for
     * example "process/verify/options/onlineverify".
     */
    public static final ProcessName PROCESS_NAME = new ProcessName("verify", 1);
    private VerifyConfig verifyConfig;

    /**
     * Stays null until getConfigComponents first asks for it, so the dialog view is only created
     * when the config dialog needs it.
     */
    private List<ProcessConfigComponent> processConfigComponent = null;

    public VerifyProcess() {
    	super(null);
    	// Creates the VerifyConfig before the steps are added, so steps reading it through their
    	// parent find an instance.
    	getConfig();
        addStep(new SelectFiles());
        addStep(new Options());
        addStep(new Verify());
    }

    
    /**
     * Builds the single validation server panel and passes it the licences for the options, online
     * verification and protocol type keys. These keys match the ones getDefaultLicenceTypes
     * enables.
     */
    private void addConfigComponents(){
        processConfigComponent = new ArrayList<ProcessConfigComponent>();

        String licenceTypKey = "process/verify/options";

        Document documentInstance = Document.getInstance();
        CertificateValidationServerConfig validationServiceView = 
                new CertificateValidationServerConfig(
                    this,
                    documentInstance.getProductFunctions().getLicence(licenceTypKey),
                    documentInstance.getProductFunctions().getLicence(licenceTypKey+"/onlineverify"),
                    documentInstance.getProductFunctions().getLicence(licenceTypKey+"/protocoltype")
                );

        processConfigComponent.add(validationServiceView);
    }
    
    @Override
    public ProcessName getProcessName() {
        return PROCESS_NAME;
    }

    @Override
    protected boolean couldHideAfterProcess(){
        return false;
    }
    
    @Override
    public boolean canOpenProcessFile() {
        return true;
    }

    @Override
    public boolean canOpenResultFile() {
        return true;
    }

    @Override
    public ProcessFormular createNewFormular() {
        return new VerifyFormular();
    }

    /**
     * Copies only a VerifyFormular; any other formular, including null (instanceof is false for
     * null), gives a fresh empty one.
     */
    @Override
    public ProcessFormular createNewFormular(ProcessFormular formular) {
        if (formular instanceof VerifyFormular) {
            return new VerifyFormular((VerifyFormular) formular);
        } else {
            return new VerifyFormular();
        }
    }

    @Override
    public List<ProcessConfigComponent> getConfigComponents() {
        if(processConfigComponent == null)
            addConfigComponents();
        return processConfigComponent;
    }
    
    @Override
    public ResetConfigPanel getResetConfigPanel() {
        return new VerifyResetPanel(getProcessName(), false);
    }

    @Override
    public VerifyConfig getConfig() {
        log.trace("");
        if (verifyConfig == null) {
            log.trace("new");
            verifyConfig = new VerifyConfig();
        }
        return verifyConfig;
    }

    /**
     * Liefert die Konfiguration des Verify Prozesses 
     * Die hinterlegten Eintraege des Konfigurationsdialogs werden in die Properties geschrieben
     * 
     * @return XMLProperties XML-Dokument mit den Konfigurationsdaten
     * */
    @Override
    public XMLProperties getProperties() {
        log.trace("");
        XMLProperties properties = super.getProperties();
        
        log.trace("VerifyConfig -> root/process/verify/ : {}", properties);
        getConfig().store(properties);
        
        return properties;
    }
    
    /**
     * Liest die uebergebenen XML Properties und setzt die Konfiguration des Verify Prozess.
     * 
     * @param properties XMLProperties
     */
    @Override
    public void setProperties(XMLProperties properties) {
        super.setProperties(properties);
        
        log.trace("VerifyConfig <- root/process/verify/ : {}", properties);
        getConfig().load(properties);
    }
    
    @Override
    public void addProcessRessourceBundle(){
        
        String bundleName = "de.dalrefen.ecard.client.verify.verify";
        
        // Throws MissingResourceException if the bundle is not on the classpath.
        ResourceBundle res = ResourceBundle.getBundle(bundleName);
        
        Messages.addResourceBundle(bundleName, res);
    }
    
    /**
     * Liefert immer true
     * 
     * */
    @Override
    public boolean canRunProcess(){
        return true;
    }
    
    /**
     * Step maps are merged in step order, so a later step overrides an earlier one on the same
     * key. The process entries are written last and therefore override any step entry with an
     * equal key.
     */
    @Override
    public HashMap<String, LicenceTyp> getDefaultLicenceTypes(){
        
        HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
        
        for (StepI step : getSteps()) {
            HashMap<String, LicenceTyp> stepLicenceTypes = step.getDefaultLicenceTypes();
            processLicenceTypes.putAll(stepLicenceTypes);
        }

        // The process root "process/verify" defaults to disabled, while its options keys and all
        // three report formats (html, pdf, xml) default to enabled.
        processLicenceTypes.put("process/" + getProcessName().getName(), LicenceTyp.disable);
        
        String licenceTypKey = "process/" + getProcessName().getName()+"/options";
        processLicenceTypes.put(licenceTypKey                         , LicenceTyp.enable);
        processLicenceTypes.put(licenceTypKey+"/onlineverify"         , LicenceTyp.enable);
        processLicenceTypes.put(licenceTypKey+"/protocoltype"         , LicenceTyp.enable);
        processLicenceTypes.put(licenceTypKey+"/protocoltype/html"    , LicenceTyp.enable);
        processLicenceTypes.put(licenceTypKey+"/protocoltype/pdf"     , LicenceTyp.enable);
        processLicenceTypes.put(licenceTypKey+"/protocoltype/xml"     , LicenceTyp.enable);

        return processLicenceTypes;
    }
    
    @Override
    public boolean canShowPopUpMenu(){
        return false;
    }
    
    @Override
    public JPopupMenu getPopUpMenu(JTable table, File file){
        return null;
    }
}
