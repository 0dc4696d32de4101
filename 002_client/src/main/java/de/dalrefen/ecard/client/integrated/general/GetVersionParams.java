/*
 * Builds the connection settings for the version query, either from command-line arguments or from
 * explicit values, and stores them through setParams in the inherited setters. Unknown tokens are
 * ignored. The flags -version, -help and -v only print output, and parsing goes on after them.
 * toString lists the stored URL and retry counts and is printed at the end when -v was given.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.net.MalformedURLException;

/**
 * Klasse, welche das Auslesen und Verarbeiten der Parameter enthaelt.
 */
public final class GetVersionParams extends AbstractIntegratedParams {

  /**
   * Konstruktor
   *
   * @param args CommandLine-Parameter.
   * @throws SignerException bei ungueltiger Webservice-URL
   */
  public GetVersionParams(String[] args) throws SignerException {
    // These defaults apply when the matching flag is absent: no URL, 100 signer start retries and
    // 200 webservice retries.
    String aArgWSURL = null;
    boolean verbose = false;
    int aArgMaxStartSignerRetryCount = 100;
    int aArgMaxGetWebserviceRetryCount = 200;
    // Flags that take a value increment i before calling fetchNextParam, so the next pass skips
    // that value. For example, {"-webserviceURL","x"} sets the URL in a single pass.
    // Integer.parseInt throws NumberFormatException on a non-numeric count, and that exception is
    // not caught here.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-maxGetWebserviceRetryCount")) {
        i++;
        aArgMaxGetWebserviceRetryCount = Integer.parseInt(fetchNextParam(args, i));
      } else if (args[i].equals("-maxStartSignerRetryCount")) {
        i++;
        aArgMaxStartSignerRetryCount = Integer.parseInt(fetchNextParam(args, i));
      } else if (args[i].equals("-webserviceURL")) {
        i++;
        aArgWSURL = fetchNextParam(args, i);
      } else if (args[i].equals("-version")) {
        System.out.println("  Versionsnummer : 10.7.0");
      } else if (args[i].equals("-v")) {
        verbose = true;
      } else if (args[i].equals("-help")) {
        // The help text is printed, but the object is still built afterwards.
        System.out.println("Usage: GetAvailableCardReader [-webserviceURL VALUE] ["
                + "-maxGetWebserviceRetryCount VALUE] ["
                + "-maxStartSignerRetryCount VALUE]");
        ErrorCode.printHelp(System.out);
      }
    }
    // setParams runs only after the whole loop, so a flag given twice keeps its last value, and a
    // bad URL fails only here.
    setParams(aArgWSURL, aArgMaxGetWebserviceRetryCount, aArgMaxStartSignerRetryCount);
    if (verbose) {
      // toString is called after setParams, so it shows the stored values rather than the raw
      // arguments.
      System.out.println(toString());
    }
  }

  public GetVersionParams(String wsdlURL, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount) throws SignerException {
    setParams(wsdlURL, inMaxGetWebserviceRetryCount, inMaxStartSignerRetryCount);
  }

  /**
   * Feeds the values the inherited getters return at this point back into setParams, together with
   * a null URL.
   */
  public GetVersionParams() throws SignerException {
    setParams(null, getMaxGetWebserviceRetryCount(), getMaxStartSignerRetryCount());
  }

  /**
   * Setzt die Parameter.
   *
   * @param inWSURL WSURL
   * @param inMaxGetWebserviceRetryCount MaxGetWebserviceRetryCount
   * @param inMaxStartSignerRetryCount MaxStartSignerRetryCount
   */
  private void setParams(String inWSURL, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount) throws SignerException {
    // A MalformedURLException is wrapped as a SignerException with ErrorCode.UNKNOWN, so callers
    // only need to handle SignerException. The two counts are set only after the URL has been
    // accepted.
    try {
      setWebServiceURL(inWSURL);
    } catch (MalformedURLException aEx) {
      throw new SignerException(ErrorCode.UNKNOWN, aEx);
    }
    setMaxGetWebserviceRetryCount(inMaxGetWebserviceRetryCount);
    setMaxStartSignerRetryCount(inMaxStartSignerRetryCount);
  }

  /**
   * Gibt die Parameter als String zurueck
   *
   * @return String der Parameter
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("Optional\n");
    // The URL is read directly from the inherited field, while both counts go through their
    // getters.
    result.append("-webserviceURL").append(" = ").append(webServiceURL).append("\n");
    result.append("-maxGetWebserviceRetryCount").append(" = ").append(getMaxGetWebserviceRetryCount()).
            append("\n");
    result.append("-maxStartSignerRetryCount").append(" = ").append(getMaxStartSignerRetryCount()).append(
            "\n");
    return (result.toString());
  }

}
