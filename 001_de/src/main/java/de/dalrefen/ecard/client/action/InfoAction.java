/*
 * Shows the about dialog, built from the about.text system property. The version placeholder is
 * filled in first, then the MessageFormat arguments: the OCF provider's component name and
 * version, a customer number and an edition. The last two come from a licence key stored in user
 * preferences and stay empty when it cannot be read.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.gui.dialog.AboutDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.LicenceKeyEngine;
import de.dalrefen.gov2.jca_provider.OCFProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.security.Provider;
import java.security.Security;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

public class InfoAction extends AbstractSignerAction {

    private static final String ACTION_NAME_KEY = "action.info";

    private static final long serialVersionUID = 6856575634997704885L;

    InfoAction(Component parentComponent) {
        super(ACTION_NAME_KEY, parentComponent);
        setKeyAndIcon(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OCFProvider ocfProvider;

        Provider provider = null;
        try {
            // Reuses the provider registered under 'ocf' when it is an OCFProvider; otherwise a
            // new instance supplies name and version.
            provider = Security.getProvider("ocf");

        } catch (Exception e1) {
        }
        if (provider instanceof OCFProvider) {
            ocfProvider = (OCFProvider) provider;
        } else {
            ocfProvider = new OCFProvider();
        }

        String message = System.getProperty("about.text");
        message = message.replace("#BOREUM_VERSION#", Config.getComponentVersion());
        
        LOG.info("Preferences...");
        Preferences signerNode = Preferences.userRoot().node("de/dalrefen/drariren_signer");

        // This message, with empty arguments {2} and {3}, is the fallback shown when no licence
        // data can be read.
        String dialogMessage = MessageFormat.format(message, ocfProvider.getComponentName(), ocfProvider.getComponentVersion(), "", "");

        if (signerNode == null) {

            new AboutDialog(Document.getInstance().getFrame(), dialogMessage).setVisible(true);

            return;
        }

        try {
            // A missing 'licence' entry is passed as an empty string; any exception from the
            // engine leaves the fallback message in place.
            LicenceKeyEngine licenceKeyEngine = new LicenceKeyEngine(signerNode.get("licence", ""));
            dialogMessage = MessageFormat.format(message, ocfProvider.getComponentName(), ocfProvider.getComponentVersion(),
                    licenceKeyEngine.getKundennummer(), licenceKeyEngine.getEdition());
        } catch (Exception e1) {
        }

        new AboutDialog(Document.getInstance().getFrame(), dialogMessage).setVisible(true);

    }

}
