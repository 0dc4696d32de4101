package de.dalrefen.ecard.client.gui.dialog.config;

import javax.swing.JComponent;

/**
 * Interface for panels within the config dialog, which return the main panel.
 */
public interface ConfigPanel
{

  /**
   * Returns the component shown as the tab's content.
   */
  public JComponent getView();
}
