/*
 * Waits until the integrated signer is reachable and has finished starting, then hands the actual
 * request to a subclass through callDrarirenSigner. run first probes an endpoint with
 * checkSignerInstanceConnection, then gets a proxy through getSignerInstance, then polls the
 * proxy's framework status until it is neither STARTING nor NONE. If no proxy is obtained, or the
 * start wait runs out of retries, run returns the CONNECTION_ERROR return code instead of the
 * subclass result. Subclasses can override the probe and the proxy lookup to talk to the signer
 * over REST instead of the WSDL-based web service.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstanceService;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.webservice.client.FrameworkState;
import de.dalrefen.ecard.client.webservice.client.FrameworkStatus;
import de.dalrefen.ecard.client.webservice.client.service.ports.Application;
import de.dalrefen.ecard.client.webservice.client.service.ports.PortUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Basisklasse für Aufrufe der integrierten Signer-Instanz.
 */
public abstract class AbstractIntegratedGeneralCaller {

    private static final Logger LOG = LogManager.getLogger(AbstractIntegratedGeneralCaller.class.getName());

    static int threadError = 0;
    URL url = null;

    /*
     * Wartet auf die Signer-Instanz und deren Framework-Status und ruft
     * danach callDrarirenSigner auf.
     */
    protected Object run(AbstractIntegratedParams params) {
        LOG.debug("try to get SignerInstance");
        SignerIntegratedInstance sigInst = null;

        // Es wird gewartet, bis eine Webserviceinstanz erzeugt werden
        // konnte. Oder bis der in den Params gesetze maxGetWebserviceRetryCount
        // erreicht wurde
        if (!checkSignerInstanceConnection()) {
            // Polls every 500 ms until the probe succeeds or the retry limit is hit. With 200
            // retries, the default the parameter classes use, the wait lasts about 100 seconds
            // plus connect timeouts. Because this is a do-while, it sleeps at least once even when
            // the limit is 0.
            int counter = 0;
            do {
                try {
                    // wait until signer instance is up
                    counter++;
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    LOG.error("", ex);
                    // Restores the interrupt flag so code further up can still see the
                    // interruption; the counting loop itself carries on.
                    Thread.currentThread().interrupt();
                }
            } while (counter < params.getMaxGetWebserviceRetryCount() && !checkSignerInstanceConnection());
        }
        // The proxy is requested whether or not the probe above ever succeeded. The null check
        // below is what turns a failed lookup into CONNECTION_ERROR.
        sigInst = getSignerInstance(params);

        if (sigInst == null) {
            LOG.debug("Es wurde keine SignerInstanz gefunden");
            // An error code comes back here in place of the subclass result, so callers of run
            // tell the two apart by type.
            return ErrorCode.CONNECTION_ERROR.getReturnCode();
        }
        // Es wird gewartet, bis das Signer-Framework in einem Status
        // ungleich starting und none ist.
        int retryCount = 0;
        boolean wait = false;
        retryCount = 0;
        do {
            FrameworkStatus aktSignerStatus = sigInst.getStatus();

            // NONE is the fallback. A getState failure, including a null status, lands in the
            // catch and is treated like a signer that has not started yet, so it uses up a retry
            // instead of ending the wait.
            FrameworkState aktSignerState = FrameworkState.NONE;
            try {
                aktSignerState = aktSignerStatus.getState();
            } catch (Exception ex) {
                LOG.error("Konnte kein SignerState erzeugen --> Signerstate.none", ex);
                aktSignerState = FrameworkState.NONE;
            }
            // wait until signer state changed from starting to another state
            if ((aktSignerState.equals(FrameworkState.STARTING) || aktSignerState.equals(FrameworkState.NONE))) {
                // Each waiting pass costs one retry. With 100 retries at 500 ms, the signer gets
                // about 50 seconds to leave STARTING or NONE. A limit of 0 gives up on the first
                // non-ready status without sleeping.
                if (retryCount >= params.getMaxStartSignerRetryCount()) {
                    return ErrorCode.CONNECTION_ERROR.getReturnCode();
                } else {
                    wait = true;
                    retryCount++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        LOG.error(ex, ex);
                        Thread.currentThread().interrupt();
                    }
                }
            } else {
                // Any other state ends the wait, and the subclass call is made whatever that state
                // is.
                wait = false;
            }
        } while (wait);

        return callDrarirenSigner(params, sigInst);

    }

    /*
     * Kapselt den Call auf den Drariren-Signer
     */
    protected abstract Object callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance sigInst) throws IllegalArgumentException;

    protected boolean checkSignerInstanceConnection() {
        // The default probe targets the WSDL location PortUtils builds for the integrated signer;
        // REST subclasses override this to probe getRestUrl instead.
        URL url = PortUtils.generateSignerServiceWSDL(Application.DRARIREN_INTEGRATED_SIGNER, false);
        return checkSignerInstanceConnection(url);
    }

    protected URL getRestUrl() {
        URL result = null;
        try {
            int port = 8088;
            String p = System.getProperty("SERVICEPORT", System.getenv("SERVICEPORT"));
            if (p != null) {
                port = Integer.parseInt(p);
            }
            String strUrl = "http://127.0.0.1:" + port + "/rest";
            result = new URL(strUrl);
        } catch (MalformedURLException ex) {
            // On a MalformedURLException the method returns null.
            LOG.error(ex);
        }
        return result;

    }

    protected boolean checkSignerInstanceConnection(URL checkUrl) {

        boolean urlConnect = false;
        try {
            URLConnection conn = checkUrl.openConnection();
            // Only the connection is opened, with a 500 ms timeout, and no response is read. Any
            // server that accepts the connection therefore counts as reachable.
            conn.setConnectTimeout(500);
            conn.connect();
            urlConnect = true;
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        } catch (IOException ex) {

        }

        // Any IOException, such as a refused connection or a timeout, leaves this false.
        return urlConnect;

    }

    protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams params) {
        SignerIntegratedInstance sigInst = null;
        // A web service URL from the parameters takes precedence; without one, the service class's
        // default location is used.
        if (params != null && params.getWebServiceURL() != null) {
            sigInst = getSignerInstance(params.getWebServiceURL());
        } else {
            sigInst = getSignerInstance();
        }
        return sigInst;
    }

    protected SignerIntegratedInstance getSignerInstance(URL inWebserviceURL) {
        SignerIntegratedInstance sigInst = null;
        try {
            SignerIntegratedInstanceService sigInstService = null;
            // A WebServiceException while building the service or its port is logged at debug
            // level and yields null, which run reports as CONNECTION_ERROR.
            sigInstService = new SignerIntegratedInstanceService(inWebserviceURL, new QName("drariren", "SignerIntegratedInstanceService"));

            sigInst = sigInstService.getSignerIntegratedInstancePort();

        } catch (WebServiceException ex) {
            LOG.debug(ex, ex);
        }
        return sigInst;
    }

    protected SignerIntegratedInstance getSignerInstance() {
        SignerIntegratedInstance sigInst = null;
        try {
            SignerIntegratedInstanceService sigInstService = null;
            sigInstService = new SignerIntegratedInstanceService();

            sigInst = sigInstService.getSignerIntegratedInstancePort();

        } catch (WebServiceException ex) {
            LOG.debug(ex, ex);
        }
        return sigInst;
    }
}
