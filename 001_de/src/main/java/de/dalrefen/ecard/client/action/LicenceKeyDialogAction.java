/*
 * Opens the licence key dialog, owned by the document's main frame, when the action fires.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.gui.dialog.LicenceKeyDialog;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class LicenceKeyDialogAction extends AbstractSignerAction {

    private static final String ACTION_NAME_KEY = "action.licencekey";

    private static final long serialVersionUID = 68565756456456485L;

    LicenceKeyDialogAction(Component parent) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // A new dialog is built on every invocation, so no dialog state carries over between
        // openings.
        new LicenceKeyDialog(Document.getInstance().getFrame()).setVisible(true);
    }

}
