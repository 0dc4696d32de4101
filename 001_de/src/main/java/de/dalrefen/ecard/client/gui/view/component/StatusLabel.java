/*
 * Shows the localized text for a progress type, looked up under "progresstype." plus the type
 * name; a null type empties the label.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;
import de.drariren.csl.ECardProgressListener;

import javax.swing.JLabel;

public class StatusLabel extends JLabel
{
  private static final long serialVersionUID = 3780486687792009090L;

  public void setStatus(ECardProgressListener.ProgressType progressType)
  {
    String statusString = "";
    if (progressType != null)
    {
      statusString = Messages.getString("progresstype." + progressType.toString());
    }
    setText(statusString);
  }
}
