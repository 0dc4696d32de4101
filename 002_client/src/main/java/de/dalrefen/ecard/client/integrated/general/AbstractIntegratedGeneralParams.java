package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Container für verschiedene allgemeine runtime relevante Parameter
 */
public class AbstractIntegratedGeneralParams {

    /**
     * Switches shared by all callers. Matching is exact and case-sensitive.
     */
    public static final String PARAM_NAME_HELP = "-help";
    public static final String PARAM_NAME_VERSION = "-version";
    public static final String PARAM_NAME_LOG_FILE = "-LOG_File";
    public static final String PARAM_NAME_WS_LOCATION = "-webserviceURL";

    public static final String PARAM_MAX_START_SIGNER_RETRY_COUNT = "-maxStartSignerRetryCount";
    public static final String PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT = "-maxGetWebserviceRetryCount";
    public static final String PARAM_NAME_VERBOSE = "-v";

    protected URL webServiceURL;

    /*
     * Verschiedene Applications-Parameter, welche SignerParameter sind
     */
    protected int maxStartSignerRetryCount = 100;
    /**
     * Caps on the 500 ms polls in the caller's run: 200 waits for the endpoint and 100 for the
     * framework start.
     */
    protected int maxGetWebserviceRetryCount = 200;

    /**
     * @return the webServiceURL
     */
    public URL getWebServiceURL() {
        return webServiceURL;
    }

    /**
     * Liefert den Wert zum vorhergehenden Parameter
     *
     * @param args Argumente wie im Command Prompt übergeben
     * @param i Position des Wertes in args
     * @throws SignerException wenn zum Parameter kein Wert vorhanden ist
     */
    protected String fetchNextParam(String[] args, int i) throws SignerException {
        // i is the index of the value, one past its switch. Throws MISSING_PARAM when the switch
        // is the last argument or is followed by a dash-prefixed token, e.g. "-serialnumber -v".
        // For the same reason a value like "-1" is never accepted.
        if (args.length >= (i + 1) && !args[i].startsWith("-")) {
            return args[i];
        } else {
            throw new SignerException(ErrorCode.MISSING_PARAM, args[i - 1], new Exception("missing argument for param " + args[i - 1]));
        }
    }

    public void setWebServiceURL(String inWebServiceURL) throws MalformedURLException {
        // null or "" leaves the current URL unchanged. An invalid string clears the URL and
        // rethrows with that string as the message.
        if (inWebServiceURL != null && !inWebServiceURL.equals("")) {
            try {
                webServiceURL = new URL(inWebServiceURL);
            } catch (MalformedURLException ex) {
                webServiceURL = null;
                throw new MalformedURLException(inWebServiceURL);
            }
        }
    }

    /**
     * @return the maxStartSignerRetryCount
     */
    public int getMaxStartSignerRetryCount() {
        return maxStartSignerRetryCount;
    }

    /**
     * @param maxStartSignerRetryCount the maxStartSignerRetryCount to set
     */
    public void setMaxStartSignerRetryCount(int maxStartSignerRetryCount) {
        this.maxStartSignerRetryCount = maxStartSignerRetryCount;
    }

    /**
     * @return the maxGetWebserviceRetryCount
     */
    public int getMaxGetWebserviceRetryCount() {
        return maxGetWebserviceRetryCount;
    }

    /**
     * @param maxGetWebserviceRetryCount the maxGetWebserviceRetryCount to set
     */
    public void setMaxGetWebserviceRetryCount(int maxGetWebserviceRetryCount) {
        this.maxGetWebserviceRetryCount = maxGetWebserviceRetryCount;
    }
}
