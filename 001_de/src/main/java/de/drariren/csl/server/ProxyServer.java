/*
 * Mutable holder for proxy settings (host, port, credentials, no-proxy list, auto-config URL),
 * read through the ProxyConfiguration interface. Values arrive through setters, including a Base64
 * password from configuration, and leave again as XMLProperties through getXMLProperties, which
 * encodes the password the same way. evalAutoConfigUrl can replace host and port by running the
 * auto-config script through PacProxySelector and keeping the first proxy that reaches a
 * validation URL. Most getters turn missing values into empty strings or 0.
 */
package de.drariren.csl.server;

import de.dalrefen.ecard.client.util.XMLProperties;
import de.drariren.csl.uom.configuration.ProxyConfiguration;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProxyServer implements ProxyConfiguration
{

  private static final Logger LOG = LogManager.getLogger(ProxyServer.class);

  private String proxyHost;

  /**
   * Kept as text and parsed only in isValid and getProxyPort.
   */
  private String proxyPort;

  private String username;

  /**
   * setPassword stores the caller's array without copying it, so later changes to that array show
   * here.
   */
  private char[] password; // NOSONAR Auch dieser Wert soll vor Ausspaehung geschuetzt werden.

  /**
   * Semicolon-separated host list, which getProxyExceptions splits.
   */
  private String noProxyHost;

  private String autoConfigUrl;

  /**
   * Setzt den Hostnamen des Proxys.
   *
   * @param proxyHost der Hostname
   */
  public void setHost(String proxyHost)
  {
    this.proxyHost = proxyHost;
  }

  /**
   * Setzt den Port des Proxys.
   *
   * @param proxyPort der Port
   */
  public void setPort(String proxyPort)
  {
    // Null, or a value containing the literal @PROXY_PORT@, leaves the previous port unchanged.
    if ( proxyPort == null )
    {
      return;
    }
    if ( proxyPort.contains("@PROXY_PORT@") )
    {
      return;
    }
    this.proxyPort = proxyPort;
  }

  @Override
  public String getUsername()
  {
    return username == null ? "" : username;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  /**
   * Setzt das Passwort.
   *
   * @param password das Passwort
   */
  public void setPassword(char[] password)
  {
    this.password = password;
  }

  public void setPasswordFromConfig(String password)
  {
    // Null leaves the password unchanged, an empty string clears it, and any other value is
    // Base64-decoded as UTF-8; invalid Base64 makes the decoder throw IllegalArgumentException.
    if ( password == null )
    {
      return;
    }
    else if ( password.isEmpty() )
    {
      setPassword(null);
    }
    else
    {
      String proxyPasswordStr = new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
      setPassword(proxyPasswordStr.toCharArray());
    }
  }

  public String getNoProxyHost()
  {
    return noProxyHost == null ? "" : noProxyHost;
  }

  public void setNoProxyHost(String noProxyHost)
  {
    // Null keeps the previous list, while an empty string is stored.
    if ( noProxyHost == null )
    {
      return;
    }
    this.noProxyHost = noProxyHost;
  }

  public String getAutoConfigUrl()
  {
    return autoConfigUrl == null ? "" : autoConfigUrl;
  }

  public void setAutoConfigUrl(String autoConfigUrl)
  {
    this.autoConfigUrl = autoConfigUrl;
  }

  /**
   * Build Properties.
   */
  public XMLProperties getXMLProperties()
  {
    XMLProperties props = new XMLProperties();

    // When isValid fails, host, port, user and nonProxyHosts are written as empty strings, but
    // password and autoConfigUrl are written regardless. The password is Base64 of its UTF-8
    // bytes, the form setPasswordFromConfig reads back.
    boolean isValid = isValid();

    props.setProperty("host", isValid ? getProxyHost() : "");
    props.setProperty("port", isValid ? getProxyPortAsString() : "");
    props.setProperty("user", isValid ? getUsername() : "");
    props.setProperty("password",
                      password != null ? Base64.getEncoder().encodeToString(getPassword().getBytes(StandardCharsets.UTF_8)) : "");
    props.setProperty("nonProxyHosts", isValid ? getNoProxyHost() : "");
    props.setProperty("autoConfigUrl", getAutoConfigUrl());

    return props;
  }

  public boolean isValid()
  {
    LOG.trace("isValid ... : proxy {}:{}", proxyHost, proxyPort);
    // Requires a non-blank host and a port that parses as an int; " 8080" is non-blank, but
    // parseInt rejects the space, so it is invalid.
    if ( proxyHost == null || proxyHost.trim().isEmpty() )
    {
      return false;
    }
    if ( proxyPort == null || proxyPort.trim().isEmpty() )
    {
      return false;
    }
    try
    {
      Integer.parseInt(proxyPort);
    }
    catch (NumberFormatException ex)
    {
      LOG.error(ex.getMessage());
      LOG.trace("isValid : false");
      return false;
    }
    LOG.trace("isValid : true");
    return true;
  }

  /**
   * Evaluate autoConfig-Url for validationUrl ("autoConfig"). The first proxy of the list that can connect is set as
   * {@link #proxyHost} and {@link #proxyPort}.
   *
   * @param validationUrl
   * @return null on success or when there is nothing to evaluate, otherwise an error description
   */
  public String evalAutoConfigUrl(String validationUrl)
  {
    LOG.info("validationUrl: {}", validationUrl);
    // With nothing to evaluate it returns null, the same as success, and no field is changed.
    if ( autoConfigUrl == null || autoConfigUrl.isEmpty() || validationUrl == null || validationUrl.isEmpty() )
    {
      LOG.trace("autoConfigUrl oder validationUrl: null");
      return null;
    }

    try
    {
      LOG.trace("autoConfigUrl : ({})", autoConfigUrl);
      // Construction reads the script and sets the http.proxy.auto.config system property.
      PacProxySelector pps = new PacProxySelector(autoConfigUrl);

      LOG.trace("select : {}", validationUrl);
      // If evaluation fails, select returns a single NO_PROXY entry, which is handled as DIRECT
      // below.
      List<Proxy> proxies = pps.select(new URI(validationUrl));
      Proxy lp;
      for (Proxy p : proxies) // Use the first - working proxy!
      {
        lp = p;
        LOG.trace("Proxy : {}", lp);
        // DIRECT clears host, port, credentials and the no-proxy list, so isValid becomes false
        // and getXMLProperties writes empty values.
        if ( lp.type() == Proxy.Type.DIRECT )
        {
          LOG.trace("DIRECT");
          proxyHost = null;
          proxyPort = null;
          username = null;
          password = null;
          noProxyHost = null;
        }
        else
        {
          LOG.trace("");
          // A proxy entry replaces host and port but keeps the credentials; getHostString returns
          // the unresolved name without a lookup.
          proxyHost = ((InetSocketAddress) lp.address()).getHostString();
          proxyPort = Integer.toString(((InetSocketAddress) lp.address()).getPort());
          noProxyHost = null;
          LOG.trace("host:port: {}:{}", proxyHost, proxyPort);
        }

        // The fields are set before the test, so if every proxy fails they hold the last entry
        // tried.
        try
        {
          LOG.info("try connect URL ( {} ) : Proxy ( {} )", validationUrl, p);
          URL url = new URL(validationUrl);
          URLConnection conn = url.openConnection(p);
          try
          {
            // Success only means connect() returned without an exception; no response is read.
            conn.connect();
          }
          finally
          {
            if ( conn instanceof HttpURLConnection )
            {
              ((HttpURLConnection) conn).disconnect();
            }
          }
          LOG.info("connect URL ok : ( {} ) : Proxy ( {} )", validationUrl, p);
          return null; // We have a working proxy, exiting here (working proxy is set here)!
        }
        catch (Exception e)
        {
          LOG.error("connect : failed : ", e);
        }
      }
      // Reached when every proxy failed or the list was empty; the fields keep the last entry's
      // values, or stay unchanged if there was none.
      return "Connection to '" + validationUrl + "' failed. Tried proxies: " + proxies;
    }
    catch (Exception e)
    {
      LOG.error("");
      if ( LOG.isDebugEnabled() )
      {
        LOG.debug("Failed to read proxy from autoConfigUrl.", e);
      }
      else
      {
        LOG.info("Failed to read proxy from autoConfigUrl: {}", e.getMessage());
      }
      // Failures such as an unreadable PAC source or a malformed validationUrl are reported as the
      // exception's string.
      return e.toString();
    }
  }

  @Override
  public List<String> getProxyExceptions()
  {
    LOG.trace("");
    List<String> proxyExceptions = new ArrayList<>();
    if ( this.noProxyHost != null )
    {
      // Semicolons are delimiters and empty tokens are dropped, so "a;;b" gives [a, b].
      final StringTokenizer tokenizer = new StringTokenizer(noProxyHost, ";", false);
      while (tokenizer.hasMoreElements())
      {
        proxyExceptions.add(tokenizer.nextToken());
      }
    }
    return proxyExceptions;
  }

  @Override
  public String getProxyHost()
  {
    return this.proxyHost;
  }

  @Override
  public int getProxyPort()
  {
    // Null or empty gives 0; a non-numeric port throws NumberFormatException, which isValid
    // detects in advance.
    return (this.proxyPort == null || this.proxyPort.isEmpty()) ? 0 : Integer.parseInt(this.proxyPort);
  }

  public String getProxyPortAsString()
  {
    return this.proxyPort == null ? "" : this.proxyPort;
  }

  @Override
  public String getPassword()
  {
    // Builds a new String on each call, and returns "" when no password is set.
    return password == null ? "" : new String(password);
  }

  public char[] getPasswordAsArray()
  {
    return password;
  }

  public boolean isNoCacheHeader()
  {
    return false;
  }

  public boolean isLDAPProxy()
  {
    return false;
  }

  @Override
  public boolean equals(Object obj)
  {
    if ( this == obj )
    {
      return true;
    }
    if ( !(obj instanceof ProxyServer) )
    {
      return false;
    }
    ProxyServer other = (ProxyServer) obj;
    // The no-proxy list is not compared, and passwords are compared by content.
    return Objects.equals(autoConfigUrl, other.autoConfigUrl)
           && Objects.equals(proxyHost, other.proxyHost)
           && Objects.equals(proxyPort, other.proxyPort)
           && Objects.equals(username, other.username)
           && Arrays.equals(password, other.password);
  }

  @Override
  public int hashCode()
  {
    // Because this throws, instances cannot be used as keys in hash-based collections.
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString()
  {
    String indent = "\n\t";
    // User and password appear as "***" when set and empty otherwise; host, port and URL are shown
    // as they are.
    return indent + "proxyHost=" + proxyHost
           + indent + "proxyPort=" + proxyPort
           + indent + "autoConfigUrl=" + autoConfigUrl
           + indent + "proxyUser=" + (username != null && !username.isEmpty() ? "***" : "")
           + indent + "proxyPassw=" + (getPassword() != null && !getPassword().isEmpty() ? "***" : "");

  }

}
