/*
 * Exports the current configuration to an XML file the user picks in a save dialog. Before the
 * dialog opens, the process properties held by the process factory are pushed into Config and
 * stored as defaults, so the export reflects the live settings. The chosen target is given an .xml
 * name, and an existing file is replaced only after the user answers yes. Every failure or refusal
 * ends in a message dialog rather than an exception.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Exportiert eine vorhandene Konfigurationsdatei
 */
public class ExportConfigFileAction extends AbstractSignerAction {

    private static final long serialVersionUID = 1L;

    private static final String ACTION_NAME_KEY = "action.export";

    protected ExportConfigFileAction(Component parent) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        exportConfigFile();
    }

    /**
     * Can be called directly as well as through actionPerformed; it runs on the calling thread and
     * blocks while the modal chooser is shown.
     */
    public void exportConfigFile() {

        Document documentInstance = Document.getInstance();
        Config config = Config.getInstance();

        XMLProperties properties = documentInstance.getProcessFactory().getProperties();
        Config.getInstance().setProcessProperties(properties);
        Config.getInstance().storeDefault(false);

        try {
            // The active config file is both the chooser's starting point and the one target the
            // export refuses to overwrite.
            File tempFile = config.getConfigFile();

            JFileChooser chooser = new JFileChooser() {

                private static final long serialVersionUID = 1L;

                @Override
                public Icon getIcon(File f) {
                    Icon fileIcon = FileSystemView.getFileSystemView().getSystemIcon(f);
                    if (fileIcon == null) {
                        fileIcon = super.getIcon(f);
                    }
                    return fileIcon;
                }
            };
            chooser.setPreferredSize(GUIUtils.createChooserDimension(parent));
            // With the accept-all filter disabled, the XML filter below is the only one offered;
            // directories still pass it so the user can navigate.
            chooser.setAcceptAllFileFilterUsed(false);

            FileFilter filterXML = new FileFilter() {
                @Override
                public boolean accept(File f) {
                    String name = f.getName().toLowerCase();

                    if (f.isDirectory()) {
                        return true;
                    }

                    return (name.endsWith(".xml"));
                }

                @Override
                public String getDescription() {
                    return ("XML-Dokument");
                }
            };
            chooser.setFileFilter(filterXML);
            // JFileChooser uses the parent directory when handed a file, so the dialog opens in
            // the folder that holds the active config.
            chooser.setCurrentDirectory(tempFile);

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle(Messages.getString("export.file"));
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();

                // This compares the raw selection, before any .xml suffix is added.
                if (f.equals(tempFile)) {
                    documentInstance.displayErrorMessages(null, "export.error1", Messages
                            .getString("dialog.export.error1"), null);
                } else {
                    // A name without the suffix gets it appended, e.g. 'backup' becomes
                    // 'backup.xml'; the existence check below then applies to the suffixed name.
                    if (!f.getName().endsWith(".xml")) {
                        f = new File(f.getAbsolutePath() + ".xml");
                    }
                    if (f.exists()) {
                        LOG.trace("Dialog file.exist ...");
                        int selection = documentInstance.showOptionDialog(documentInstance.getFrame(), "file.exist", 2,
                                JOptionPane.QUESTION_MESSAGE);
                        // Declining to overwrite is reported with the same export.error2 message
                        // as a failed write.
                        if (selection == JOptionPane.YES_OPTION) {
                            // The old file is deleted and recreated empty before config.store
                            // writes into it; if either step fails, nothing is written.
                            if (f.delete()) {
                                if (f.createNewFile()) {
                                    config.store(f, false);
                                    documentInstance.showMessageDialog(null, "export.ok");
                                } else {
                                    documentInstance.showMessageDialog(null, "export.error2");
                                }
                            } else {
                                documentInstance.showMessageDialog(null, "export.error2");
                            }
                        } else {
                            documentInstance.showMessageDialog(null, "export.error2");
                        }
                    } else if (f.createNewFile()) {
                        config.store(f, false);
                        documentInstance.showMessageDialog(null, "export.ok");
                    } else {
                        documentInstance.showMessageDialog(null, "export.error2");
                    }
                }
            }
        } catch (IOException | HeadlessException e) {
            documentInstance.showMessageDialog(null, "export.error2");
        }
    }
}
