package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.ecard.client.gui.dialog.config.components.ProxyServerPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.drariren.csl.server.ProxyServer;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * The network configuration panel. Uses the {@link ProxyServerPanel}.
 * 
 */
public class JPanelNetwork implements ConfigPanel
{

  private javax.swing.JPanel content;

  private ProxyServerPanel proxyServerPanel;

  public ProxyServerPanel getProxyServerPanel()
  {
    return proxyServerPanel;
  }

  public JPanelNetwork()
  {
    initGUI();
  }

  protected void initGUI()
  {
    content = new JPanel();
    content.setLayout(new java.awt.GridBagLayout());
    final ProductFunctions productFunctions = Document.getInstance().getProductFunctions();

    final LicenceTyp proxyLT = productFunctions.enableGeneralActionsSettingsProxyserver();
    // The panel itself is always created enabled. The real licence is then applied by
    // setLookByLicence when the panel is placed into content.
    proxyServerPanel = new ProxyServerPanel(LicenceTyp.enable);
    java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0);

    JComponentUtils.setLookByLicence(proxyServerPanel.getView(), proxyLT, content, gridBagConstraints);
  }

  @Override
  public JPanel getView()
  {
    return content;
  }

  /**
   * Return the ProxyServer object with the information from the proxy server panel, which was either loaded from the config file or set via
   * the UI mask.
   * 
   * @return the ProxyServer object
   */
  public ProxyServer getProxyServer()
  {
    // Builds a new object from the current field values on each call, including the non-proxy
    // hosts and the auto-config URL.
    ProxyServer proxyServer = new ProxyServer();
    proxyServer.setHost(proxyServerPanel.getServerHost());
    proxyServer.setPort(proxyServerPanel.getServerPort());
    proxyServer.setUsername(proxyServerPanel.getServerUser());
    proxyServer.setPassword(proxyServerPanel.getServerPasswd());
    proxyServer.setNoProxyHost(proxyServerPanel.getNonProxyHosts());
    proxyServer.setAutoConfigUrl(proxyServerPanel.getAutoConfigUrl());
    return proxyServer;
  }

  /**
   * Sets the proxy host value in the proxy server panel.
   * 
   * @param host
   *          the proxy host
   */
  public void setProxyHost(String host)
  {
    proxyServerPanel.setServerHost(host);
  }

  /**
   * Sets the proxy port value in the proxy server panel.
   * 
   * @param port
   *          the proxy port
   */

  public void setProxyPort(String port)
  {
    proxyServerPanel.setServerPort(port);
  }

  /**
   * Sets the proxy user value in the proxy server panel.
   * 
   * @param user
   *          the proxy user
   */
  public void setProxyUser(String user)
  {
    proxyServerPanel.setServerUser(user);
  }

  /**
   * Sets the proxy password value in the proxy server panel.
   * 
   * @param passwd
   *          the proxy password in a char array
   */
  public void setProxyPasswd(char[] passwd)
  {
    proxyServerPanel.setServerPasswd(passwd);
  }

  public String getNonProxyHosts()
  {
    return proxyServerPanel.getNonProxyHosts();
  }

  public void setNonProxyHosts(String nonProxyHosts)
  {
    proxyServerPanel.setNonProxyHosts(nonProxyHosts);
  }

  public String getAutoConfigUrl()
  {
    return proxyServerPanel.getAutoConfigUrl();
  }

  public void setAutoConfigUrl(String autoConfigUrl)
  {
    proxyServerPanel.setAutoConfigUrl(autoConfigUrl);
  }

}
