/*
 * Menu action bound to one IFD tag; it passes the selection to an IFDSelectionHandler and turns a
 * SignerException from it into an error dialog. Tags carrying the checked marker get a dedicated
 * message and, where it applies, extra details.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class IFDSelectionAction extends AbstractSignerAction {

    private static final long serialVersionUID = 1L;

    private static final String ACTION_NAME_KEY = "action.ifd.selection";

    /**
     * Marked transient, so the handler is not serialized with the action and is null in a
     * deserialized copy.
     */
    private transient IFDSelectionHandler handler;

    private String ifdTag;

    protected IFDSelectionAction(Component parent, IFDSelectionHandler handler, String ifdTag) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(false);
        this.handler = handler;
        this.ifdTag = ifdTag;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LOG.trace("selected : {}", ifdTag);
        try {
            handler.ifdSelected(ifdTag);
        } catch (SignerException se) {

            if (ifdTag.contains("BNotK")) {
                String message = Messages.getString("dialog.error.import.bnotk.keystore.message");
                LOG.error("show error dialog : error.import.bnotk : {}\n", message, se);
                String details = null;
                // The card-required details are added only when the exception text contains that
                // phrase; otherwise the dialog shows the message without details.
                if (se.getMessage().contains("BNotK card is required")) {
                    details = Messages.getString("dialog.error.import.bnotk.card.required");
                }
                ErrorDialog.showDialog(parent, "error.import.bnotk", message, details);

            } else {
                LOG.error("show error dialog : error.import : {}\n", Messages.getString("dialog.error.import.keystore.message"), se);
                ErrorDialog.showDialog(parent, "error.import", Messages.getString("dialog.error.import.keystore.message"), null);
            }
        }
    }
}
