/*
 * Controls the options step of the verify process: where the verification report goes and whether
 * the online server settings are complete. Each report setting lives in two places, the current
 * VerifyOptionFormular and the step's persistent stepProperties. Getters prefer the formular and
 * fall back to the properties, and setProcessFormular seeds a new formular from the properties
 * when the formular has no folder yet. Completeness depends on the target folder choice, while
 * getInCompleteDetails also reports missing server settings when online verification is licensed.
 */
package de.dalrefen.ecard.client.verify.control.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyConfig;
import de.dalrefen.ecard.client.verify.gui.step.OptionsView;
import de.dalrefen.ecard.client.verify.model.formular.process.impl.VerifyFormular;
import de.dalrefen.ecard.client.verify.model.formular.steps.VerifyOptionFormular;

import java.io.File;
import java.util.HashMap;

public class Options extends SkippableStep {
    
    /**
     * Property keys under which the report folder path and folder type persist between formulars.
     */
    private final static String VERIFY_REPORT_TARGET_DIR_KEY = "verifyReportTargetDir"; 
    private final static String VERIFY_REPORT_TARGET_FOLDER_TYPE_KEY = "verifyReportTargetFolderType";

    private final static String LOCALCOPY_FOLDER_KEY = "last_localcopy_folder.path";
    
    private final static String IS_SAVE_AS_STANDARD_PROPERTY = "isSaveAsStandardProperty";
    
    public Options() {
        super(StepFactory.StepName.options);
    }

    @Override
    public void setJComponent() {
        viewPanel = new OptionsView(this);
    }

    /**
     * Returns true regardless of the formular's state.
     */
    public boolean verifyOnline() {
        return true;
    }

    public void setVerifyOnline(boolean isVerifyOnline) {
        if (form instanceof VerifyOptionFormular) {
            ((VerifyOptionFormular) form).setVerifyOnline(true);
        }
    }

    /**
     * Holt nicht immer den Wert aus der Form, da fuer den Fall das es keine Form fuer Report geben muss.
     */
    public String getVerifyReportTargetDir() {
        String verifyReportTargetDir = null;
        if (form instanceof VerifyOptionFormular) {
            verifyReportTargetDir = ((VerifyOptionFormular) form).getVerifyReportTargetFolder();
        }
        
        if(verifyReportTargetDir == null){
            verifyReportTargetDir = stepProperties.getProperty(VERIFY_REPORT_TARGET_DIR_KEY);
        }
        
        return verifyReportTargetDir;
    }
    
    public void setVerifyReportTargetDir(String verifyReportTargetDir) {
        stepProperties.setProperty(VERIFY_REPORT_TARGET_DIR_KEY, verifyReportTargetDir);
        if (form instanceof VerifyOptionFormular) {
            ((VerifyOptionFormular) form).setVerifyReportTargetFolder(verifyReportTargetDir);
        }
    }

    /**
     * Falls back to the stored type name, defaulting to sameAsSourceFolder. A stored string that
     * is not a TargetFolderType constant name makes valueOf throw IllegalArgumentException.
     */
    public TargetFolderType getVerifyReportTargetFolderType() {
        
        TargetFolderType verifyReportTargetFolderType = null;
        if (form instanceof VerifyOptionFormular) {
            verifyReportTargetFolderType = ((VerifyOptionFormular) form).getVerifyReportTargetFolderType();
        }
        
        if(verifyReportTargetFolderType == null){
            
            verifyReportTargetFolderType = TargetFolderType.valueOf(
                stepProperties.getProperty(
                        VERIFY_REPORT_TARGET_FOLDER_TYPE_KEY,
                        TargetFolderType.sameAsSourceFolder.toString()));
        }
        return verifyReportTargetFolderType;
    }

    public void setVerifyReportTargetFolderType(TargetFolderType targetFolderType) {

        if (form instanceof VerifyOptionFormular) {
            ((VerifyOptionFormular) form).setVerifyReportTargetFolderType(targetFolderType);
        }
        // The formular keeps a null type, but the property stores sameAsSourceFolder, so the
        // getter then reads null from the formular and falls back to sameAsSourceFolder.
        stepProperties.put(
            VERIFY_REPORT_TARGET_FOLDER_TYPE_KEY, 
            targetFolderType != null ? targetFolderType.toString() : TargetFolderType.sameAsSourceFolder.toString()
        );
    }

    @Override
    public boolean setProcessFormular(StepFormular form) {
        if (!(form instanceof VerifyOptionFormular)) {
            return false;
        }

        if (!super.setProcessFormular(form)) {
            return false;
        }
        this.form = form;

        VerifyOptionFormular verifyOptionFormular = (VerifyOptionFormular) this.form;

        // Wir nehmen einen eventuell vorhandene Zielverzeichnis Angabe von den Step-Properties,
        // wenn in der Form keines angegeben worden ist.
        if(verifyOptionFormular.getVerifyReportTargetFolder() == null){
            
            String folderStr = stepProperties.getProperty(VERIFY_REPORT_TARGET_DIR_KEY);
            verifyOptionFormular.setVerifyReportTargetFolder(folderStr);
            
            // The folder type is seeded only together with a missing folder; if the formular
            // already has a folder, its type is left as it is.
            String folderTypeStr = stepProperties.getProperty(VERIFY_REPORT_TARGET_FOLDER_TYPE_KEY);
            if(folderTypeStr != null){
                verifyOptionFormular.setVerifyReportTargetFolderType(TargetFolderType.valueOf(folderTypeStr));
            }else{
                verifyOptionFormular.setVerifyReportTargetFolderType(TargetFolderType.sameAsSourceFolder);
            }
        } 
        // Online verification is switched on for every accepted formular.
        verifyOptionFormular.setVerifyOnline(true);
        
        return true;
    }

    /**
     * Only the target folder decides completeness; server settings are not part of it.
     */
    @Override
    public boolean isStateComplete() {
        return checkTargetFolderSettings();
    }

    /**
     * The server must be fully configured only when the "onlineverify" licence under this step's
     * key is used in the process; otherwise the check passes.
     */
    private boolean checkServerSettings() {
        boolean onlineOK = false;
        if(Document.getInstance().getProductFunctions().getLicence(this.getLicenceTypKey()+"/onlineverify").useInProcess()){
            VerifyConfig config = (VerifyConfig)getParent().getConfig();
            onlineOK = config.isVerifyServerSet();
        }else{
            onlineOK = true;
        }
        return onlineOK;
    }

    /**
     * sameAsSourceFolder is always complete. oneSpecial needs a non-null path that exists on disk,
     * either as a file or as a directory. Any other type, or null, is incomplete.
     */
    private boolean checkTargetFolderSettings() {
        TargetFolderType typ = getVerifyReportTargetFolderType();
        if (typ == TargetFolderType.sameAsSourceFolder) {
            return true;
        } else if (typ == TargetFolderType.oneSpecial) {
            String path = getVerifyReportTargetDir();
            return (path != null && new File(path).exists());
        } else {
            return false;
        }
    }

    @Override
    public String getInCompleteDetails() {
        if (isStateComplete()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean firstEntry = true;

        if (!checkTargetFolderSettings()) {
            stringBuilder.append(Messages.getString(StepFactory.StepName.selecttargetfolder.getName() + ".incomplete.tooltip"));
            firstEntry = false;
        }
        
        if (!checkServerSettings()) {
            if (!firstEntry) {
                stringBuilder.append("<br/>");
            }
            stringBuilder.append(Messages.getString(StepFactory.StepName.options.getName() + ".incomplete.tooltip"));
        }
        
        return stringBuilder.toString();
    }

    /**
     * Local copy folder defaults to hide_disable, and the other option keys default to enabled.
     */
    @Override
    public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
        HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
        
        processLicenceTypes.put(getLicenceTypKey()                      , LicenceTyp.enable);
        processLicenceTypes.put(getLicenceTypKey()+"/onlineverify"      , LicenceTyp.enable);
        processLicenceTypes.put(getLicenceTypKey()+"/targetfolder"      , LicenceTyp.enable);
        processLicenceTypes.put(getLicenceTypKey()+"/localcopyfolder"   , LicenceTyp.hide_disable);

        return processLicenceTypes;
    }

    /**
     * Returns true if the folder was set on the formular.
     */
    public boolean setLocalCopyFolder(String targetFolder){
        
        if(form instanceof VerifyFormular){
            ((VerifyFormular)form).setLocalCopyFolder(targetFolder);
            
            stepProperties.setProperty(LOCALCOPY_FOLDER_KEY, targetFolder != null ? targetFolder : "");
            
            return true;
        }
        return false;
    }
    
    /**
     * Returns the path of the local copy folder.
     * @return the path of the local copy folder, or null if there is no verify formular.
     */
    public String getLocalCopyFolder(){
        if(form instanceof VerifyFormular){
            return ((VerifyFormular)form).getLocalCopyFolder();
        }else{
            return null;
        }
    }

    /**
     * Returns true if the options settings should be saved as standard.
     * @return true if the options settings should be saved as standard.
     */
    public boolean isSaveAsStandard() {
        String saveAsStandard = stepProperties.getProperty(IS_SAVE_AS_STANDARD_PROPERTY, Boolean.FALSE.toString());
        return Boolean.valueOf(saveAsStandard);
    }
}
