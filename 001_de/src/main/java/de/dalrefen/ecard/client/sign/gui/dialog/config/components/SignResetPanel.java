/*
 * Reset panel for signing settings; it passes the key "reset.sign", the document's reset action
 * for the given process, and the border flag to ResetConfigPanel.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.dialog.config.components.ResetConfigPanel;
import de.dalrefen.ecard.client.model.Document;

public class SignResetPanel extends ResetConfigPanel {
  
  public SignResetPanel( ProcessName processName, boolean border ) {
    super("reset.sign", Document.getInstance().
            getActionFactory().getResetProcessSettingsAction( processName ), border );
  }
  
}
