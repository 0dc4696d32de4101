/*
 * ProxySelector that chooses proxies by running a proxy auto-config (PAC) script in a GraalVM
 * JavaScript context. A constructor creates the context and installs global helper functions
 * through setupEngine. It then loads the script text with readFile, either from the AutoConfigURL
 * entry in the Windows registry or from a given path or URL, and records that location in the
 * system property http.proxy.auto.config. select calls evaluate, which runs the script's
 * FindProxyForURL for the URI, splits the returned text on semicolons and turns each entry into a
 * Proxy with buildProxyFromPacResult. If evaluation fails, select returns a direct connection.
 */
package de.drariren.csl.server;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.util.Entry;
import de.dalrefen.ecard.client.util.Reg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacProxySelector extends ProxySelector
{

  private static final Logger log = LoggerFactory.getLogger(PacProxySelector.class);

  private static final String PAC_SOCKS = Proxy.Type.SOCKS.name();

  private static final String PAC_DIRECT = Proxy.Type.DIRECT.name();

  /**
   * Global name under which the PacScriptMethods instance is bound; the wrappers generated by
   * setupEngine call through it.
   */
  private static final String SCRIPT_METHODS_OBJECT = "__pacutil";

  /**
   * Per instance. Each constructor sets it to the script it read.
   */
  private String pacScriptContent;

  private final Context context;

  public PacProxySelector() throws IOException
  {
    log.debug("Trying to use PacProxySelector for proxy handling.");
    // EXPLICIT host access lets scripts reach only Java members annotated for export; the option
    // suppresses the warning printed when no optimizing compiler is available.
    context = Context.newBuilder("js")
                     .allowHostAccess(HostAccess.EXPLICIT)
                     .option("engine.WarnInterpreterOnly", "false")
                     .build();
    setupEngine(context);
    try
    {
      // read autoconf from windows registry
      String regPath = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
      String key = "AutoConfigURL";
      List<Entry> pacEntries = Reg.query(regPath,key);
      // Only the first registry entry's value is used, and it is cast to String.
      String path = pacEntries != null && !pacEntries.isEmpty() ? (String) pacEntries.get(0).value : null;
      if ( path == null )
      {
        // A missing registry value ends construction with an IOException.
        throw new IOException("No pac file found");
      }
      pacScriptContent = readFile(path);
      // The property is process-wide, so the most recently constructed selector's location wins.
      System.setProperty("http.proxy.auto.config", path);
    }
    catch (InterruptedException e)
    {
      // The interrupt flag is restored before wrapping, so code further up can still see the
      // interrupt.
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
    catch (URISyntaxException e)
    {
      throw new IOException(e);
    }
  }

  public PacProxySelector(String path) throws IOException
  {
    log.info("PAC : ({}). ", path);
    // Null or empty input is rejected before any context is created.
    if ( path == null || path.isEmpty() )
    {
      throw new IOException("No PAC path given.");
    }

    context = Context.newBuilder("js")
                     .allowHostAccess(HostAccess.EXPLICIT)
                     .option("engine.WarnInterpreterOnly", "false")
                     .build();
    setupEngine(context);
    try
    {
      pacScriptContent = readFile(path);
      System.setProperty("http.proxy.auto.config", path);
      log.info("system set : http.proxy.auto.config : {}", path);
    }
    catch (URISyntaxException e)
    {
      throw new IOException(e);
    }
  }


  private static HttpURLConnection setupHTTPConnection(URL url) throws IOException
  {
    // NO_PROXY makes the download bypass the default ProxySelector, which may be this class
    // itself.
    HttpURLConnection con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
    con.setInstanceFollowRedirects(true);
    // The Accept header prefers the PAC MIME type but allows anything.
    con.setRequestProperty("accept", "application/x-ns-proxy-autoconfig, */*;q=0.8");
    return con;
  }


  private static String readFile(String path) throws IOException, URISyntaxException
  {
    InputStream is = null;
    HttpURLConnection con = null;
    URL url;
    try
    {
      if ( !path.startsWith("file:/") && path.contains(":/") )
      {
        // is http: or https: ... url
        url = new URL(path);
        con = setupHTTPConnection(url);
        if ( con.getResponseCode() != HttpURLConnection.HTTP_OK )
        {
          // Any status other than 200 ends with an IOException that carries the code and message.
          throw new IOException("Server returned: " + con.getResponseCode() + " " + con.getResponseMessage());
        }
        is = con.getInputStream();
      }
      else
      {
        File file = null;
        if ( !path.contains(":/") )
        {
          // is filename !!!
          file = new File(path);
        }
        else
        {
          // is file: ... url
          try
          {
            url = new URL(path);
            // new File(URI) throws IllegalArgumentException for URIs it cannot map to a local
            // file, for example one with an authority part.
            file = new File(url.toURI());
          }
          catch (IllegalArgumentException e)
          {
            // rewrite path: strip the scheme and leading slashes, then rebuild as "file:/..."
            log.debug("Proxy Auto Config url ({}) malformed. try to rewritting url.", path);
            for (path = path.substring(6); path.indexOf('/') == 0; path = path.substring(1))
            {
              ;
            }
            path = "file:/" + path;
            url = new URL(path);
            file = new File(url.toURI());
            log.info("Proxy Auto Config url ({})", path);
          }
        }
        is = new FileInputStream(file);
      }
      byte[] buffer = new byte[1024];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      int bytesRead;
      while ( (bytesRead = is.read(buffer)) != -1 )
      {
        baos.write(buffer, 0, bytesRead);
      }
      // ISO-8859-1 maps each byte to exactly one char, so decoding never fails; multi-byte UTF-8
      // text in the script comes through as separate Latin-1 characters.
      return baos.toString(StandardCharsets.ISO_8859_1);
    }
    finally
    {
      // Runs on success and on failure, so the stream is closed and any HTTP connection is
      // released.
      Utils.closeStream(is);
      if ( con != null )
      {
        con.disconnect();
      }
    }
  }

  private static void setupEngine(Context context) throws IOException
  {
    context.getBindings("js").putMember(SCRIPT_METHODS_OBJECT, new PacScriptMethods());

    Class<?> scriptMethodsClazz = PacScriptMethods.class;
    // getMethods returns every public method, inherited ones included, and each one gets its own
    // global wrapper.
    Method[] scriptMethods = scriptMethodsClazz.getMethods();
    for (Method method : scriptMethods)
    {
      String name = method.getName();
      int args = method.getParameterTypes().length;

      // For example, a method m with two parameters produces "m = function(arg0,arg1) {return
      // __pacutil.m(arg0,arg1); }", so PAC scripts can call m as a plain global function. Methods
      // that share a name each assign the same global, and whichever is evaluated last wins.
      StringBuilder toEval = new StringBuilder(name).append(" = function(");
      for (int i = 0 ; i < args ; i++ )
      {
        if ( i > 0 )
        {
          toEval.append(",");
        }
        toEval.append("arg").append(i);
      }
      toEval.append(") {return ").append(SCRIPT_METHODS_OBJECT).append(".").append(name).append("(");
      for (int i = 0 ; i < args ; i++ )
      {
        if ( i > 0 )
        {
          toEval.append(",");
        }
        toEval.append("arg").append(i);
      }
      toEval.append("); }");

      try
      {
        context.eval("js", toEval.toString());
      }
      catch (PolyglotException e)
      {
        // Any failure to define a wrapper aborts the constructor with an IOException.
        log.error("JS evaluation error when creating alias for {}.", name, e);
        throw new IOException("Error setting up script engine", e);
      }
    }
  }


  /**
   * Failed connections are ignored.
   *
   * @param uri The URI that a connection was attempted to
   * @param sa The socket address that the proxy connection was attempted to
   * @param ioe The I/O error which occurred
   */
  @Override
  public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
  {
  }



  /**
   * Bestimme Proxy für URI
   *
   * @param uri uri The <code>URI</code> which wants some proxies to be chosen.
   * @return Die Liste der Proxies
   */
  @Override
  public List<Proxy> select(URI uri)
  {
    log.trace("PAC select Proxy for : ({})", uri);
    if ( uri == null )
    {
      // Null is rejected with IllegalArgumentException, as the ProxySelector contract requires.
      throw new IllegalArgumentException("URI must not be null.");
    }
    try
    {
      List<Proxy> proxies = new ArrayList<>();

      log.trace("evaluate url...");
      String parseResult = evaluate(uri.toString(), uri.getHost());
      log.trace("evaluate done.");

      // For example, "PROXY a:3128; DIRECT" splits into "PROXY a:3128" and " DIRECT", giving an
      // HTTP proxy a:3128 followed by NO_PROXY. Empty pieces are skipped, so an empty script
      // result yields an empty list.
      String[] proxyDefinitions = parseResult.split("[;]");
      for (String proxyDef : proxyDefinitions)
      {
        if ( !proxyDef.isEmpty() )
        {
          proxies.add(buildProxyFromPacResult(proxyDef));
          log.trace("proxy : ({})", proxyDef);
        }
      }
      return proxies;
    }
    catch (IOException e)
    {
      // Every failure from evaluate is wrapped with a cause, and it is answered with a single
      // direct connection.
      log.error("PAC resolving error ({}). Using direct connection.", e.getCause().getMessage(), e);
      return Collections.singletonList(Proxy.NO_PROXY);
    }
  }



  public String evaluate(String url, String host) throws IOException
  {
    log.trace("URL  : {}", url);
    log.trace("Host : {}", host);
    try
    {
      StringBuilder script = new StringBuilder();
      // The whole script is evaluated again on each call, which redefines FindProxyForURL in the
      // shared bindings before it is looked up.
      script.append(pacScriptContent);
      script.append('\n');
      context.eval("js", script);
      Value findProxyForURL = context.getBindings("js").getMember("FindProxyForURL");
      // A script that does not define a callable FindProxyForURL leads to an IOException, which
      // the catch below wraps again.
      if ( findProxyForURL == null || !findProxyForURL.canExecute() )
      {
        throw new IOException("PAC script does not define FindProxyForURL");
      }
      // Receives the full URI string and its host; URI.getHost is null for URIs without a host
      // part.
      Value result = findProxyForURL.execute(url, host);
      log.info("Proxy from PAC : ({}) for URL : ({}) : ", result, url);

      if ( !result.isString() )
      {
        log.error(String.format("The PAC file returned a non-string value as the proxy for url %s, host %s. Using DIRECT proxy.",
                         url,
                         host));
        log.info("Proxy from PAC : ({}) for URL : ({}) : ", result, url);
        // A non-string result becomes "DIRECT", which select turns into NO_PROXY.
        return "DIRECT";
      }
      else
      {
        String str = result.asString();
        log.info(str);
        return str;
      }
    }
    catch (Exception e)
    {
      // Script errors and the missing-function case both end up here, keeping the cause that
      // select reads.
      throw new IOException("Error while executing PAC script", e);
    }
  }


  /**
   * Erzeuge Proxy
   *
   * @param pacResult z.B. "PROXY host:8080"
   */
  private Proxy buildProxyFromPacResult(String pacResult)
  {
    // Six is the length of "PROXY " and "SOCKS "; any trimmed entry shorter than that becomes
    // NO_PROXY.
    if ( pacResult == null || pacResult.trim().length() < 6 )
    {
      return Proxy.NO_PROXY;
    }
    String proxyDef = pacResult.trim();
    // The prefix test ignores case, so "direct" also gives NO_PROXY.
    if ( proxyDef.toUpperCase().startsWith(PAC_DIRECT) )
    {
      return Proxy.NO_PROXY;
    }
    else
    {
      // Every entry that does not start with SOCKS is treated as an HTTP proxy.
      Proxy.Type type = Proxy.Type.HTTP;
      if ( proxyDef.toUpperCase().startsWith(PAC_SOCKS) )
      {
        type = Proxy.Type.SOCKS;
      }

      // Skips the six-character keyword and its space. For example, "PROXY proxyhost:3128" gives
      // host "proxyhost" and port 3128, while "PROXY proxyhost" has no colon and keeps port 8080.
      String host = proxyDef.substring(6);
      int port = 8080;
      int indexOfPort = host.indexOf(':');
      if ( indexOfPort != -1 )
      {
        // A non-numeric port throws NumberFormatException, which is not caught here or in select.
        port = Integer.parseInt(host.substring(indexOfPort + 1).trim());
        host = host.substring(0, indexOfPort).trim();
      }
      // The address stays unresolved, so no DNS lookup happens here; the connection resolves the
      // name later.
      SocketAddress adr = InetSocketAddress.createUnresolved(host, port);
      return new Proxy(type, adr);
    }
  }
}
