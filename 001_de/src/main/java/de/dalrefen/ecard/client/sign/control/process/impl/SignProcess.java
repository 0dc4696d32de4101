/*
 * Defines the signing process. The constructor registers its five steps, and the overrides tell
 * the shared process code which formular type it accepts, how to create or copy one, which
 * configuration pages and reset panel it offers, and how its settings are saved. One SignConfig
 * per process object is created lazily and is written to and read from the process properties
 * together with the base properties. PDF files in the file table get an extra popup menu for the
 * extended PDF signature.
 */
package de.dalrefen.ecard.client.sign.control.process.impl;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.sign.control.step.Options;
import de.dalrefen.ecard.client.sign.control.step.SelectFiles;
import de.dalrefen.ecard.client.sign.control.step.SelectKeys;
import de.dalrefen.ecard.client.sign.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.sign.control.step.Sign;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.DrarirenServerPanel;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.SignResetPanel;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.VisualPDFPanel;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.VisualizationPanel;
import de.dalrefen.ecard.client.sign.gui.view.component.table.AdvancedPDFPopUpMenu;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;
import de.dalrefen.ecard.client.sign.model.formular.process.impl.SignFormular;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Signaturprozess mit den Schritten SelectFiles, Options, SelectKeys, SelectTargetDir, Sign (in der
 * Reihenfolge, in der FormularChangedEvent und SignFormular sie führen).
 */
public class SignProcess extends de.dalrefen.ecard.client.control.process.impl.Process {
    /**
     * Process name shared by all instances; getProcessName returns it, and getPopUpMenu hands it
     * to the PDF popup menu.
     */
    public static final ProcessName PROCESS_NAME = new ProcessName("sign", 0);
    /**
     * Prefix of the licence keys for the configuration pages; getConfigComponents appends one
     * suffix per page.
     */
    private static final String OPTIONS_KEY = "process/sign/options";
    private SignConfig signConfig;
    private List<ProcessConfigComponent> processConfigComponent = null;

    public SignProcess() {
        super(null);

        // Creates the SignConfig at once; every later getConfig call returns this same object.
        getConfig();

        addStep(new SelectFiles());
        addStep(new Options());
        addStep(new SelectKeys());
        addStep(new SelectTargetDir());
        addStep(new Sign());
    }

    @Override
    public ProcessName getProcessName() {
        return PROCESS_NAME;
    }

    @Override
    public boolean startProcess(ProcessFormular processFormular) {
        // The base call runs for every formular. Only a SignProcessFormular is kept as form and
        // answered with true; any other type, including null, returns false.
        super.startProcess(processFormular);

        // Objekt des richtigen Types wird übergeben
        if (processFormular instanceof SignProcessFormular) {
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
        return true;
    }

    public ProcessFormular createNewFormular() {
        return new SignFormular();
    }

    /**
     * Copies a SignFormular; any other input, null included, gives a new empty SignFormular.
     */
    public ProcessFormular createNewFormular(ProcessFormular processFormular) {
        if (processFormular instanceof SignFormular) {
            return new SignFormular((SignFormular) processFormular);
        }
        return new SignFormular();
    }

    /**
     * Zeitstempel- und Signaturserver, sichtbare PDF-Signatur und Anzeige der Dokumente; einmal
     * aufgebaut.
     */
    public List<ProcessConfigComponent> getConfigComponents() {
        // Built on the first call and cached, so every later call returns the same three panels.
        // Each panel gets the licence type found under its key, e.g.
        // "process/sign/options/timestamp" for the server panel.
        if (processConfigComponent == null) {
            ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
            processConfigComponent = new ArrayList<>();
            processConfigComponent.add(new DrarirenServerPanel(this, productFunctions.getLicence(OPTIONS_KEY + "/timestamp")));
            processConfigComponent.add(new VisualPDFPanel(this, productFunctions.getLicence(OPTIONS_KEY + "/extended_pdfsignature")));
            processConfigComponent.add(new VisualizationPanel(this, productFunctions.getLicence(OPTIONS_KEY + "/visualization")));
        }
        return processConfigComponent;
    }

    public ResetConfigPanel getResetConfigPanel() {
        // Unlike the configuration pages, a new reset panel is created on every call.
        return new SignResetPanel(getProcessName(), false);
    }

    @Override
    public SignConfig getConfig() {
        if (signConfig == null) {
            signConfig = new SignConfig();
        }
        return signConfig;
    }

    @Override
    public XMLProperties getProperties() {
        // Starts from the base properties and adds the SignConfig values, so saving the process
        // also keeps the signing settings.
        XMLProperties properties = super.getProperties();
        getConfig().store(properties);
        return properties;
    }

    @Override
    public void setProperties(XMLProperties properties) {
        super.setProperties(properties);
        // The base properties are applied first, then SignConfig reads its own values from the
        // same properties.
        getConfig().load(properties);
    }

    /**
     * Für PDF-Dateien das Menü der erweiterten PDF-Signatur.
     */
    public boolean canShowPopUpMenu() {
        return true;
    }

    public JPopupMenu getPopUpMenu(JTable table, File file) {
        // Only names ending in ".pdf" in any case get the menu, e.g. "Contract.PDF". Other files
        // and null return null, so no menu is shown.
        if (file != null && file.getName().toLowerCase().endsWith(".pdf")) {
            return new AdvancedPDFPopUpMenu(file, PROCESS_NAME);
        }
        return null;
    }

    public void addProcessRessourceBundle() {
        String bundleName = "de.dalrefen.ecard.client.sign.sign";
        // ResourceBundle.getBundle throws MissingResourceException if the bundle can't be found.
        // Otherwise the sign texts are added to Messages under the bundle name.
        ResourceBundle srb = ResourceBundle.getBundle(bundleName);
        Messages.addResourceBundle(bundleName, srb);
    }

    public boolean canRunProcess() {
        return true;
    }
}
