/*
 * Builds the decryption process on top of the generic Process: it registers its four steps in
 * order and supplies the decryption-specific form, settings, configuration panels and messages. A
 * DecryptConfig is created lazily and saved and restored together with the base properties.
 * startProcess keeps only a DecryptProcessFormular, and createNewFormular either copies an
 * existing DecryptFormular or starts an empty one.
 */
package de.dalrefen.ecard.client.decrypt.control.process.impl;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.decrypt.control.step.Decrypt;
import de.dalrefen.ecard.client.decrypt.control.step.SelectFiles;
import de.dalrefen.ecard.client.decrypt.control.step.SelectKeys;
import de.dalrefen.ecard.client.decrypt.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.decrypt.gui.dialog.config.components.DecryptConfigPanel;
import de.dalrefen.ecard.client.decrypt.gui.dialog.config.components.DecryptResetPanel;
import de.dalrefen.ecard.client.decrypt.model.formular.process.DecryptProcessFormular;
import de.dalrefen.ecard.client.decrypt.model.formular.process.impl.DecryptFormular;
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

/**
 * Prozess zum Entschlüsseln: Dateien, Schlüssel (oder Passwort), Zielordner, dann das Entschlüsseln.
 */
public class DecryptProcess extends de.dalrefen.ecard.client.control.process.impl.Process {
    /**
     * getProcessName always returns this one shared instance, which also names the reset panel.
     */
    public final static ProcessName PROCESS_NAME = new ProcessName("decrypt", 3);
    private DecryptConfig decryptConfig;
    private List<ProcessConfigComponent> processConfigComponent = null;

    public DecryptProcess() {
        super(null);

        getConfig();

        // Steps are added in the order the user passes through them: files, key or password,
        // target folder, then the decryption itself.
        addStep(new SelectFiles());
        addStep(new SelectKeys());
        addStep(new SelectTargetDir());
        addStep(new Decrypt());
    }

    @Override
    public ProcessName getProcessName() {
        return PROCESS_NAME;
    }

    @Override
    public boolean startProcess(ProcessFormular processFormular) {
        // The base class always runs first, whatever the form type; afterwards only a
        // DecryptProcessFormular is kept as form and yields true, any other type gives false.
        super.startProcess(processFormular);

        // Objekt des richtigen Types wird übergeben
        if (processFormular instanceof DecryptProcessFormular) {
            form = processFormular;
            return true;
        }
        return false;
    }

    protected boolean couldHideAfterProcess() {
        return true;
    }

    /**
     * Verschlüsselte Quelldateien können nicht angezeigt werden.
     */
    public boolean canOpenProcessFile() {
        return false;
    }

    public boolean canOpenResultFile() {
        return true;
    }

    public ProcessFormular createNewFormular() {
        return new DecryptFormular();
    }

    public ProcessFormular createNewFormular(ProcessFormular processFormular) {
        // Settings are copied only from a DecryptFormular; any other type, or null, gives a fresh
        // empty DecryptFormular.
        if (processFormular instanceof DecryptFormular) {
            return new DecryptFormular((DecryptFormular) processFormular);
        }
        return new DecryptFormular();
    }

    public List<ProcessConfigComponent> getConfigComponents() {
        // The list is built on the first call and the same list is returned afterwards; its single
        // panel receives the licence for deleting source files.
        if (processConfigComponent == null) {
            processConfigComponent = new ArrayList<>();
            processConfigComponent.add(new DecryptConfigPanel(this, Document.getInstance().getProductFunctions().getLicence("process/decrypt/deletesource")));
        }
        return processConfigComponent;
    }

    public ResetConfigPanel getResetConfigPanel() {
        return new DecryptResetPanel(getProcessName(), false);
    }

    @Override
    public DecryptConfig getConfig() {
        if (decryptConfig == null) {
            decryptConfig = new DecryptConfig();
        }
        return decryptConfig;
    }

    @Override
    public XMLProperties getProperties() {
        // The base class fills the properties first, then the config writes its own values into
        // the same object.
        XMLProperties properties = super.getProperties();
        getConfig().store(properties);
        return properties;
    }

    @Override
    public void setProperties(XMLProperties properties) {
        // Base properties are applied before the config reads its values from the same object.
        super.setProperties(properties);
        getConfig().load(properties);
    }

    public boolean canShowPopUpMenu() {
        return false;
    }

    public JPopupMenu getPopUpMenu(JTable table, File file) {
        return null;
    }

    public void addProcessRessourceBundle() {
        // The bundle is added to Messages under its base name, next to the bundles already
        // registered.
        String bundleName = "de.dalrefen.ecard.client.decrypt.decrypt";
        ResourceBundle drb = ResourceBundle.getBundle(bundleName);
        Messages.addResourceBundle(bundleName, drb);
    }

    public boolean canRunProcess() {
        return true;
    }
}
