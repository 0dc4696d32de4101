package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.HashedFile;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.ViewableProcessFile;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Öffnen einer Datei mit einem Standardprogramm, welches mit dem Betriebssystem verknuepft ist.
 *
 *
 */
public class ShowFileAction extends AbstractSignerAction {

    /** used serial version UID **/
    private static final long serialVersionUID = -6467537194059882552L;

    private static final String ACTION_NAME_KEY = "action.showfile";
    /**
     * Transient, so it is left out when this serializable action is serialized.
     */
    private final transient ViewFilesAction viewFileAction;

    /**
     * Die für den direkten Aufruf notwendigen Parameter übergeben.
     *
     * @param parent
     *            die Elternkomponente für Darstellungszwecke. Kann <code>null</code> sein.
     * @param viewFileAction
     *            die Dateiansichtsaktion für Abfragezwecke
     */
    public ShowFileAction(Component parent, ViewFilesAction viewFileAction) {
        super(ACTION_NAME_KEY, parent);
        this.viewFileAction = viewFileAction;
    }


    @Override
    public void actionPerformed(ActionEvent evt) {
        // Every listed file is opened in turn. A null entry fails both instanceof and the null
        // check, so it is skipped.
        List<ViewableProcessFile> allFiles = viewFileAction.getFiles();
        for(ViewableProcessFile viewableFile : allFiles){
            if(viewableFile instanceof ProcessSignedFile){
                ProcessSignedFile signedFile = (ProcessSignedFile) viewableFile;
                File detachedFile = signedFile.getDetachedFile();
                // Both branches end up opening signedFile.getFile().
                if(detachedFile == null){
                    this.showFile(signedFile.getFile());
                } else {
                    showSignedDetachedFile(signedFile);
                }
            } else if(viewableFile != null){
                showFile(viewableFile.getFile());
            }
        }
    }

    private void showSignedDetachedFile(ProcessSignedFile signedFile) {
        showFile(signedFile.getFile());
    }

    /**
     * Berechnet bei Bedarf den SHA-256-Hash der Datei und öffnet sie mit dem Systemprogramm.
     *
     * @param file
     *            die anzuzeigende Datei
     */
    private void showFile(HashedFile file) {
        // The digest is computed only once per HashedFile, and before opening, so the file must be
        // readable by then.
        if (file.getDigest() == null) {
            file.setDigest(Utils.createSHA256Hash(file));
        }

        // With several files the flag ends up holding only the result of the last one opened.
        this.viewFileAction.setShowSuccess(openWithSystem( file));
    }

    /**
     * Öffnet mit dem Systementsprechenden Darstellungsprogramm die Datei <code>file</code>. Wenn der Aufruf nicht erfolgreich ausgeführt werden
     * kann, dann wird eine Nachricht meldung über das Scheitern angezeigt.
     *
     * @param file
     *            Die Datei die Angezeigt werden soll
     * @return true : Anzeigen erfolgreich; False sonst
     */
    private boolean openWithSystem(File file) {
        // Only IOException is caught. Runtime exceptions from Utils.openFile propagate to the
        // caller.
        try {
            Utils.openFile(file);
            this.viewFileAction.setShowSuccess(true);
            return true;
        } catch (IOException io) {
            this.viewFileAction.setShowSuccess(false);
            Document.getInstance().displayRedundantMessages( parent, "showfile.failure", 1);
            return false;
        }
    }
}
