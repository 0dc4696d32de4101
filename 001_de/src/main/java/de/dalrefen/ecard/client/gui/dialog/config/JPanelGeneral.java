package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.gui.dialog.config.components.LanguagePanel;
import de.dalrefen.ecard.client.gui.dialog.config.components.LoggingPanel;

import java.util.Locale;

import javax.swing.JPanel;

/**
 * General settings tab. Only the logging panel is shown; the locale still passes through a hidden
 * language panel.
 */
public class JPanelGeneral implements ConfigPanel
{

  private javax.swing.JPanel content;

  private LoggingPanel loggingPanel;

  private LanguagePanel languagePanel;

  public JPanelGeneral()
  {
    // Must run first, because initGUI() sets the layout on the panel created here.
    initContent();
    initGUI();
  }

  protected void initContent()
  {
    content = new JPanel();
  }

  protected void initGUI()
  {
    content.setLayout(new java.awt.GridBagLayout());
    java.awt.GridBagConstraints gridBagConstraints;

    // the language panel is created but not added to the view
    createLanguage();

    javax.swing.JPanel pnlLogging = (JPanel) createLogging();
    // Weight 1.0 with NORTH and HORIZONTAL keeps the logging panel at the top and stretches it to
    // the full width.
    gridBagConstraints = new java.awt.GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, java.awt.GridBagConstraints.NORTH, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(5, 5, 5, 5), 0, 0);
    content.add(pnlLogging, gridBagConstraints);
  }

  /**
   * Creates the language panel.
   * 
   * @return Component of the language panel
   */
  private javax.swing.JComponent createLanguage()
  {
    languagePanel = new LanguagePanel();
    return languagePanel.getView();
  }

  /**
   * Returns the currently set locale from the {@link LanguagePanel}.
   * 
   * @return locale set by the user
   */
  public Locale getLocale()
  {
    // Comes from the hidden language panel, not from a visible control.
    return languagePanel.getLocale();
  }

  /**
   * sets the locale of the {@link LanguagePanel} to the provided value.
   * 
   * @param locale
   *          to be displayed as currently active one
   */
  public void setLocale(Locale locale)
  {
    languagePanel.setLocale(locale);
  }

  /**
   * Creates the logging panel.
   * 
   * @return Component of the logging panel
   */
  private javax.swing.JComponent createLogging()
  {
    loggingPanel = new LoggingPanel();
    return loggingPanel.getView();
  }

  /**
   * Returns the currently set protocol (or debug) file from the {@link LoggingPanel}.
   * 
   * @return path to the file provided by the user
   */
  public String getProtocolFile()
  {
    return loggingPanel.getProtocolFile();
  }

  /**
   * Sets the protocol (or debug) file for the {@link LoggingPanel}.
   * 
   * @param protocolFile
   *          path to the file to be displayed
   */
  public void setProtocolFile(String protocolFile)
  {
    loggingPanel.setProtocolFile(protocolFile);
  }

  /**
   * Returns the currently set debug level from the {@link LoggingPanel}.
   * 
   * @return level selected by the user
   */
  public DebugLevel getProtocolLevel()
  {
    return loggingPanel.getProtocolLevel();
  }

  /**
   * Sets the debug level for the {@link LoggingPanel}.
   * 
   * @param level
   *          to be displayed as selected
   */
  public void setProtocolLevel(DebugLevel level)
  {
    loggingPanel.setProtocolLevel(level);
  }

  /**
   * Enables/disables logging (protocol) panel.
   * 
   * @param enable
   *          status enabled/disabled
   */
  public void useLogging(boolean enable)
  {
    // Passes the enabled state on to the logging panel.
    loggingPanel.useLogging(enable);
  }

  /**
   * Returns true, if logging (protocol) is enabled, false in other cases.
   * 
   * @return status enabled/disabled
   */
  public boolean useLogging()
  {
    return loggingPanel.useLogging();
  }

  @Override
  public JPanel getView()
  {
    return content;
  }

}
