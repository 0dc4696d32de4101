/*
 * Opens the configuration dialog, owned by the parent dialog or frame, or by the main frame
 * otherwise, and can jump straight to one panel. The panel is picked from a ProcessName passed as
 * the event source. For "sign", the sub-process "timestampProvider" or "visualPDF" selects its
 * panel, and "verify" selects the verification server panel. Any other source opens the dialog's
 * default view.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.dialog.config.ConfigDialog;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureAction extends AbstractSignerAction {

    private static final Logger log = LoggerFactory.getLogger(ConfigureAction.class);

    private static final String ACTION_NAME_KEY = "action.config";
    private static final long serialVersionUID = -1386762494727222507L;

    ConfigureAction(Component parent) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
		
        log.info("Einstellungen oeffnen.");
        // the currenthelpContextId
        String currenthelpContextID = HelpAction.getHelpKey();

        JDialog dialog = null;

        // JDialog and JFrame owners need separate ConfigDialog constructors, hence the type
        // checks; any other parent falls back to the document frame.
        if (parent instanceof JDialog) {
            dialog = new ConfigDialog((JDialog) parent);
        } else if (parent instanceof JFrame) {
            dialog = new ConfigDialog((JFrame) parent);
        } else {
            dialog = new ConfigDialog(Document.getInstance().getFrame());
        }


        if ((e != null) && (e.getSource() instanceof ProcessName)) {
            if ("sign".equals(((ProcessName)e.getSource()).getName())) {
                if ("timestampProvider".equals(((ProcessName)e.getSource()).getSubProcessName())) {
                    ((ConfigDialog)dialog).showPanel("config.dialog.drariren");
                }
                if ("visualPDF".equals(((ProcessName)e.getSource()).getSubProcessName())) {
                    ((ConfigDialog)dialog).showPanel("config.dialog.visualpdf");
                }
            } else if ("verify".equals(((ProcessName)e.getSource()).getName())) {
                ((ConfigDialog)dialog).showPanel("config.dialog.verificationserver");
            }
        }
        // The help context is saved before the dialog is shown and restored once setVisible
        // returns, so a help context changed inside the dialog does not persist.
        dialog.setVisible(true);

        // restore the help context that was active before the dialog was opened
        HelpAction.enableHelpKey(null, currenthelpContextID);
    }

}
