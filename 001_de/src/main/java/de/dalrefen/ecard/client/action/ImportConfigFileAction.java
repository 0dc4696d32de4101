/*
 * Imports a configuration from a user-chosen XML file after the user confirms. The file is first
 * validated with checkConfigFile, then reopened and loaded into Config. After that the process
 * factory is reset, a process is shown again, the configuration is stored as default, and its
 * process properties are handed back to the factory. Whatever the outcome, the defaults are stored
 * once more and the font size is refreshed from the configuration.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class ImportConfigFileAction extends AbstractSignerAction {

    private static final long serialVersionUID = 1L;

    private static final String ACTION_NAME_KEY = "action.import";

    protected ImportConfigFileAction(Component parent) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String message = Messages.getString("action.import");
        LOG.info("{}...", message);
        importFile();
        LOG.info("{} : done", message);
    }

    public void importFile() {

        JFileChooser chooser = createFileChooser();
        int returnCode = chooser.showDialog(parent, Messages.getString("import.file"));
        File fileConfig = chooser.getSelectedFile();

        // A missing selection or a cancelled dialog ends the import before the confirmation
        // question is asked.
        if (null == fileConfig || returnCode == JFileChooser.CANCEL_OPTION) {
            return;
        }

        Document documentInstance = Document.getInstance();
        // Any answer other than YES_OPTION aborts the import.
        int answer = documentInstance.displayRedundantMessages(parent, "import.question", 2, true);

        if (answer != JOptionPane.YES_OPTION) {
            return;
        }

        InputStream isConfig = null;
        try {

            isConfig = new FileInputStream(fileConfig);
            Config config = Config.getInstance();

            if (config.checkConfigFile(isConfig)) {
                // The stream used for validation is closed and a fresh one opened, so load reads
                // the file from its beginning.
                Utils.closeStream(isConfig);
                LOG.info("config load import file ...");

                isConfig = new FileInputStream(fileConfig);
                // load returns a Boolean: true leads to import.ready, false to import.ready.error,
                // and null to no message at all.
                Boolean returnValue = config.load(isConfig);
                Utils.closeStream(isConfig);

                LOG.trace("resetProcesses ...");

                documentInstance.getProcessFactory().resetProcesses();

                // After the reset the active process is shown again, or the root process when none
                // is active and isSaveConfig is set.
                if (documentInstance.getProcessFactory().getProcessChoose().getActiveProcess() != null) {
                    documentInstance.getProcessFactory().getProcessChoose()
                            .showProcess(documentInstance.getProcessFactory().getProcessChoose().getActiveProcess());
                } else if (documentInstance.isSaveConfig()) {
                    documentInstance.getProcessFactory().getProcessChoose().showProcess(RootProcessName.getInstance());
                }

                config.storeDefault(true);
                // Storing first and then passing config.getProcessProperties to the factory keeps
                // the factory's properties in line with what was just imported.
                documentInstance.getProcessFactory().setProperties(config.getProcessProperties());

                if (returnValue != null && returnValue.booleanValue()) {
                    documentInstance.showMessageDialog(parent, "import.ready");
                } else if (returnValue != null) {
                    documentInstance.showMessageDialog(parent, "import.ready.error");
                }
            } else {
                // A file that fails the check is reported and nothing is loaded, though the
                // defaults are still stored below.
                documentInstance.showMessageDialog(parent, "error.import.xml");
            }

        } catch (IOException | HeadlessException e) {
            LOG.error("show error : error.import");
            documentInstance.displayErrorMessages(parent, "error.import", e.toString());
        } finally {
            // Closes whichever stream is still open when an exception interrupted the sequence.
            Utils.closeStream(isConfig);
        }

        // Runs on every path past the confirmation, failures included.
        Config.getInstance().storeDefault();

        GUIUtils.updateFontSizeFromConfig();
    }

    private JFileChooser createFileChooser() {

        JFileChooser chooser = new JFileChooser() {

            private static final long serialVersionUID = 1L;

            @Override
            public Icon getIcon(File f) {
                // System icon first, look-and-feel icon as fallback.
                Icon fileIcon = FileSystemView.getFileSystemView().getSystemIcon(f);
                if (fileIcon == null) {
                    fileIcon = super.getIcon(f);
                }
                return fileIcon;
            }
        };
        chooser.setPreferredSize(GUIUtils.createChooserDimension(parent));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle(Messages.getString("import.file"));

        FileFilter filterXML = new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Case-insensitive match, so 'Config.XML' is accepted; directories always pass so
                // the user can browse.
                String name = f.getName().toLowerCase();
                if (f.isDirectory()) {
                    return true;
                }
                return (name.endsWith(".xml"));
            }

            @Override
            public String getDescription() {
                return ("XML-File (*.xml)");
            }
        };
        chooser.setFileFilter(filterXML);

        return chooser;
    }

}
