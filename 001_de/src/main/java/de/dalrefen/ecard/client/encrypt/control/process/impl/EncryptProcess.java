/*
 * Defines the encryption process: its name, its steps, the form type it accepts and its settings.
 * The constructor creates the EncryptConfig and registers four steps in order: file selection,
 * certificate selection, target directory and encryption. The deleteSource option travels with the
 * superclass properties, stored into them by getProperties and loaded back by setProperties. The
 * config panel list is built on the first getConfigComponents call and then reused.
 */
package de.dalrefen.ecard.client.encrypt.control.process.impl;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.encrypt.control.step.Encrypt;
import de.dalrefen.ecard.client.encrypt.control.step.SelectEncryptCertificates;
import de.dalrefen.ecard.client.encrypt.control.step.SelectFiles;
import de.dalrefen.ecard.client.encrypt.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.encrypt.gui.dialog.config.components.EncryptConfigPanel;
import de.dalrefen.ecard.client.encrypt.gui.dialog.config.components.EncryptResetPanel;
import de.dalrefen.ecard.client.encrypt.model.formular.process.EncryptProcessFormular;
import de.dalrefen.ecard.client.encrypt.model.formular.process.impl.EncryptFormular;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class EncryptProcess extends de.dalrefen.ecard.client.control.process.impl.Process {
    /**
     * Also used by ResetEncryptSettingsAction, so a reset addresses this process's settings.
     */
    public final static ProcessName PROCESS_NAME = new ProcessName("encrypt", 2);
    private EncryptConfig encryptConfig;
    /**
     * Null until the first getConfigComponents call builds it.
     */
    private List<ProcessConfigComponent> processConfigComponent = null;

    public EncryptProcess() {
        super(null);

        // Creating the config up front gives setProperties an instance to load into right away.
        getConfig();

        addStep(new SelectFiles());
        addStep(new SelectEncryptCertificates());
        addStep(new SelectTargetDir());
        addStep(new Encrypt());
    }

    /**
     * Builds the single config panel from the licence entry found under
     * process/encrypt/encryptalgorithm.
     */
    private void addConfigComponents() {
        processConfigComponent = new ArrayList<>();

        String licenceTypKey = "process/encrypt";
        EncryptConfigPanel encryptConfigPanel = new EncryptConfigPanel(this, Document.getInstance().getProductFunctions().getLicence(licenceTypKey + "/encryptalgorithm"));
        processConfigComponent.add(encryptConfigPanel);
    }

    @Override
    public ProcessName getProcessName() {
        return PROCESS_NAME;
    }

    @Override
    public boolean startProcess(ProcessFormular processFormular) {
        super.startProcess(processFormular);

        // Objekt des richtigen Types wird übergeben
        if (processFormular instanceof EncryptProcessFormular) {
            form = processFormular;
            return true;
        }
        return false;
    }

    protected boolean couldHideAfterProcess() {
        return true;
    }

    public boolean canOpenProcessFile() {
        return true;
    }

    public boolean canOpenResultFile() {
        return false;
    }

    public ProcessFormular createNewFormular() {
        return new EncryptFormular();
    }

    /**
     * Returns a copy of the given form when that form is an EncryptFormular, otherwise a blank
     * EncryptFormular.
     */
    public ProcessFormular createNewFormular(ProcessFormular processFormular) {
        EncryptFormular ret = null;
        if (processFormular instanceof EncryptFormular) {
            ret = new EncryptFormular((EncryptFormular) processFormular);
        } else {
            ret = new EncryptFormular();
        }
        return ret;
    }

    public List<ProcessConfigComponent> getConfigComponents() {
        if(processConfigComponent == null) {
            addConfigComponents();
        }

        return processConfigComponent;
    }

    public ResetConfigPanel getResetConfigPanel() {
        return new EncryptResetPanel(getProcessName(), false);
    }

    @Override
    public EncryptConfig getConfig() {
        if (encryptConfig == null) {
            encryptConfig = new EncryptConfig();
        }
        return encryptConfig;
    }

    @Override
    public XMLProperties getProperties() {
        // The config writes into the object the superclass returned, so one XMLProperties carries
        // both sets of values.
        XMLProperties properties = super.getProperties();
        getConfig().store(properties);
        return properties;
    }

    @Override
    public void setProperties(XMLProperties properties) {
        super.setProperties(properties);
        // With null properties, load returns early and deleteSource keeps its value.
        getConfig().load(properties);
    }

    public boolean canShowPopUpMenu() {
        return false;
    }

    public JPopupMenu getPopUpMenu(JTable table, File file) {
        return null;
    }

    /**
     * ResourceBundle.getBundle throws MissingResourceException when the bundle is absent;
     * otherwise the bundle is registered with Messages under the same name.
     */
    public void addProcessRessourceBundle() {
        String bundleName = "de.dalrefen.ecard.client.encrypt.encrypt";
        ResourceBundle erb = ResourceBundle.getBundle(bundleName);
        Messages.addResourceBundle(bundleName, erb);
    }

    public boolean canRunProcess() {
        return true;
    }
}
