/*
 * Opens an image file chooser that starts in the handler's last folder and is sized for the
 * parent, then reports the picked file to the SelectedFileHandler.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.view.component.filechooser.ImageFileChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

public class LoadPDFSignatureImageAction extends AbstractSignerAction {

    private static final long serialVersionUID = 192534109931784714L;
    private static final String ACTION_NAME_KEY = "action.pdfimageselection";

    private transient SelectedFileHandler handler;

    public LoadPDFSignatureImageAction(Component parent, SelectedFileHandler fileHandler) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(true);
        this.handler = fileHandler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ImageFileChooser chooser = new ImageFileChooser(handler.getLastFolder());
        chooser.setPreferredSize(GUIUtils.createChooserDimension(parent));
        String title = Messages.getString("action.pdfimageselection.displayname");
        // Any result other than approval, such as cancel or closing the dialog, passes null, so
        // the handler hears about every outcome and must accept null.
        if (chooser.showDialog(parent, title) == JFileChooser.APPROVE_OPTION) {
            handler.setFileToLoad(chooser.getSelectedFile());
        } else {
            handler.setFileToLoad(null);
        }
    }
}
