/*
 * Drives one request to a signer web service. It waits for the endpoint to answer, obtains a port
 * and waits while the signer reports WORKING. It then hands the request to the subclass through
 * callDrarirenSigner and polls the status until the job finishes. Finally it writes one log line
 * per result and maps the result codes to an exit code. Subclasses supply the actual call and
 * decide, through couldHideAfterProcess, whether run waits for the signer to return to ONLINE or
 * CANCELLED afterwards. All waiting is done with fixed sleeps on the calling thread.
 */
package de.dalrefen.ecard.client.integrated;

import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.webservice.client.FrameworkState;
import de.dalrefen.ecard.client.webservice.client.FrameworkStatus;
import de.dalrefen.ecard.client.webservice.client.Result;
import de.dalrefen.ecard.client.webservice.client.service.ports.Application;
import de.dalrefen.ecard.client.webservice.client.service.ports.PortUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class AbstractIntegratedCaller.
 */
public abstract class AbstractIntegratedCaller {

    private static final Logger LOG = LogManager.getLogger(AbstractIntegratedCaller.class);

    static int threadError = 0;

    /**
     * Returns 0 on success or an ErrorCode return code. With maxGetWebserviceRetryCount 10 the
     * endpoint is probed for roughly 10 × 500 ms = 5 s. The port is still requested if the probe
     * never succeeds, and a null port gives CONNECTION_ERROR.
     */
    protected int run(AbstractIntegratedParams params) {
        long startTime = System.currentTimeMillis();
        SignerIntegratedInstance signerInstance;
        LOG.debug("try to get SignerInstance");

        if (!checkSignerInstanceConnection()) {
            int counter = 0;
            // The do-while sleeps at least once before re-checking, even when the retry count is
            // 0.
            do {
                try {
                    counter++;
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    LOG.error("", e);
                    // Restores the interrupt flag, so later sleeps throw at once and the remaining
                    // retries run without delay.
                    Thread.currentThread().interrupt();
                }
            } while (counter < params.getMaxGetWebserviceRetryCount() && !checkSignerInstanceConnection());
        }

        signerInstance = getSignerInstance(params);
        if (signerInstance == null) {
            LOG.debug("Es wurde keine SignerInstanz gefunden");
            return ErrorCode.CONNECTION_ERROR.getReturnCode();
        }

        LOG.debug("{} ms seit start", (System.currentTimeMillis() - startTime));

        FrameworkStatus frameworkStatus;
        FrameworkState frameworkState;
        boolean waitUntilStart;
        int retryCount = 0;

        LOG.info("{} ms seit start get a SignerInstance", (System.currentTimeMillis() - startTime));

        LOG.debug("Set connection Timeout to 5 Sec");
        // This is a system property, so the value applies process-wide rather than to this call
        // only.
        System.setProperty("sun.net.client.defaultConnectionTimeout", "5000");

        // Waits while the signer reports WORKING, polling every 500 ms. For example, with
        // maxStartSignerRetryCount 20 it gives up with CONNECTION_ERROR after about 10 s. Any
        // other state, including the NONE fallback, ends the wait.
        do {
            waitUntilStart = false;
            frameworkStatus = signerInstance.getStatus();
            // NONE is the fallback when reading the state throws, for example when getStatus
            // returned null.
            frameworkState = FrameworkState.NONE;
            try {
                frameworkState = frameworkStatus.getState();
            } catch (Exception ex) {
                LOG.error("Konnte kein SignerState erzeugen --> Signerstate.none");
            }

            if (frameworkState.equals(FrameworkState.WORKING)) {
                if (retryCount >= params.getMaxStartSignerRetryCount()) {
                    return ErrorCode.CONNECTION_ERROR.getReturnCode();
                }

                waitUntilStart = true;
                retryCount++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    LOG.error(e, e);
                    Thread.currentThread().interrupt();
                }
            }

        } while (waitUntilStart);

        int returnCode = 0;
        // A false return from the subclass means the request was not placed; this is reported as
        // ABORTED without any polling.
        if (!callDrarirenSigner(params, signerInstance)) {
            returnCode = ErrorCode.ABORTED.getReturnCode();
        } else {
            boolean waitProcessing = false;
            // Only ONLINE or CANCELLED can end the wait. ONLINE with a first result whose return
            // code is -1 still counts as in progress and is re-polled after 500 ms. Every other
            // state, including NONE, is re-polled after 2000 ms.
            do {
                frameworkStatus = signerInstance.getStatus();
                frameworkState = FrameworkState.NONE;
                try {
                    // Converting through the state's string name means a name unknown to
                    // FrameworkState throws, lands in the catch and becomes NONE.
                    frameworkState = FrameworkState.valueOf(frameworkStatus.getState().toString());
                    LOG.debug(frameworkState);
                } catch (Exception ex) {
                    LOG.error("Konnte kein SignerState erzeugen --> Signerstate.NONE");
                }

                if (frameworkState.equals(FrameworkState.ONLINE) || frameworkState.equals(FrameworkState.CANCELLED)) {
                    if (frameworkState.equals(FrameworkState.ONLINE) && !frameworkStatus.getResults().isEmpty()
                            && frameworkStatus.getResults().get(0).getReturnCode() == -1) {
                        waitProcessing = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            LOG.error(e, e);
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        waitProcessing = false;
                    }
                } else {
                    waitProcessing = true;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        LOG.error(e, e);
                        Thread.currentThread().interrupt();
                    }
                }

            } while (waitProcessing);

            // The status left by the polling loop is used, so its results and its state decide the
            // exit code.
            returnCode = processResults(params.getLogFile(), frameworkStatus);
            LOG.info(returnCode);

            // When the subclass keeps the signer shown, this waits in 500 ms polls until it is
            // back to ONLINE or CANCELLED; the exit code is already fixed at this point.
            if (!couldHideAfterProcess()) {
                boolean waitOnProcessFinish = false;
                do {
                    frameworkStatus = signerInstance.getStatus();
                    frameworkState = FrameworkState.NONE;
                    try {
                        frameworkState = FrameworkState.valueOf(frameworkStatus.getState().toString());
                        LOG.debug(frameworkState);
                    } catch (Exception ex) {
                        LOG.error("Konnte kein SignerState erzeugen --> Signerstate.NONE");
                    }

                    if (frameworkState.equals(FrameworkState.ONLINE) || frameworkState.equals(FrameworkState.CANCELLED)) {
                        waitOnProcessFinish = false;
                    } else {
                        waitOnProcessFinish = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            LOG.error(e, e);
                            Thread.currentThread().interrupt();
                        }
                    }

                } while (waitOnProcessFinish);
            }
        }
        return returnCode;
    }

    /**
     * Writes one semicolon-separated line per result and returns the return code of the ErrorCode
     * with the highest errorLevel. Levels must be strictly higher to win, so equal levels keep the
     * first, and unknown codes or level 0 leave 0. Example: results at levels 1 and 3 return the
     * level-3 code. A null status or result list returns 0.
     */
    private int processResults(final File logFile, final FrameworkStatus frameworkStatus) {

        int returnCode = 0;
        int lastErrorLevel = 0;

        if (frameworkStatus != null && frameworkStatus.getResults() != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy;HH:mm:ss");
            PrintStream outS = null;
            try {
                try {
                    // FileOutputStream truncates the log file on each call, and if it cannot be
                    // opened the lines go to standard error instead.
                    outS = new PrintStream(new FileOutputStream(logFile), true, StandardCharsets.UTF_8.name());
                } catch (IOException ex) {
                    outS = System.err;
                }
                for (int i = 0; i < frameworkStatus.getResults().size(); i++) {
                    Result result = frameworkStatus.getResults().get(i);
                    StringBuilder resultLine = new StringBuilder();

                    // The line layout is
                    // returnCode;inputFileName;detailMessage;file1,file2;dd.MM.yyyy;HH:mm:ss, with
                    // a null detail message written as an empty field.
                    resultLine.append(result.getReturnCode()).append(";");
                    resultLine.append(result.getInputFileName()).append(";");
                    resultLine.append((result.getDetailMessage() != null ? result.getDetailMessage() : "")).append(";");

                    // With no result files nothing is appended, so the date follows the detail
                    // field directly and the line has one field fewer.
                    for (int j = 0; j < result.getResultFiles().size(); j++) {
                        resultLine.append(result.getResultFiles().get(j));
                        if (j < result.getResultFiles().size() - 1) {
                            resultLine.append(",");
                        } else {
                            resultLine.append(";");
                        }
                    }

                    // The timestamp is taken when each line is written, not when the result was
                    // produced.
                    resultLine.append(simpleDateFormat.format(new Timestamp(System.currentTimeMillis())));
                    outS.println(resultLine.toString());

                    ErrorCode errorCodeByID = ErrorCode.getErrorCodeByID(result.getReturnCode());
                    if (errorCodeByID != null && lastErrorLevel < errorCodeByID.errorLevel()) {
                        returnCode = errorCodeByID.getReturnCode();
                        lastErrorLevel = errorCodeByID.errorLevel();
                    }
                }
            } finally {
                // System.err is never closed; only a stream opened here is.
                if (outS != null && outS != System.err) {
                    outS.close();
                }
            }
            // CANCELLED overrides whatever level-based code was found, even when results reported
            // success.
            if (FrameworkState.CANCELLED.equals(frameworkStatus.getState())) {
                returnCode = ErrorCode.ABORTED.getReturnCode();
            }
        } else {
            LOG.warn("Keine Ergebnisdateien");
        }
        return returnCode;
    }

    /**
     * A configured web service URL takes precedence; with null params or no URL, the no-argument
     * lookup is used.
     */
    protected SignerIntegratedInstance getSignerInstance(final AbstractIntegratedParams params) {
        SignerIntegratedInstance signerInstance = null;
        if (params != null && params.getWebServiceURL() != null) {
            // Try to connect to Signer using Webservice URL.
            signerInstance = getSignerInstance(params.getWebServiceURL());
        } else {
            signerInstance = getSignerInstance();
        }
        return signerInstance;
    }

    protected SignerIntegratedInstance getSignerInstance(URL webServiceURL) {
        SignerIntegratedInstance signerInstance = null;
        try {
            SignerIntegratedInstanceService service = null;
            // The service is looked up under the qualified name
            // drariren/SignerIntegratedInstanceService. A WebServiceException while building the
            // service or port is logged at debug level and gives null, which run reports as
            // CONNECTION_ERROR.
            service = new SignerIntegratedInstanceService(webServiceURL, new QName("drariren", "SignerIntegratedInstanceService"));
            signerInstance = service.getSignerIntegratedInstancePort();
        } catch (WebServiceException ex) {
            LOG.debug(ex, ex);
        }
        return signerInstance;
    }

    /**
     * Check signer instance connection.
     *
     * @return the boolean
     */
    protected boolean checkSignerInstanceConnection() {
        // Probes the WSDL address that PortUtils generates for the integrated signer application.
        return checkSignerInstanceConnection(PortUtils.generateSignerServiceWSDL(Application.DRARIREN_INTEGRATED_SIGNER, false));
    }

    /**
     * Gets rest url.
     *
     * @return the rest url
     */
    protected URL getRestUrl() {
        URL url = null;
        try {
            // Defaults to 8088. A SERVICEPORT system property takes precedence over the
            // SERVICEPORT environment variable, and a non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            int port = 8088;
            String servicePortString = System.getProperty("SERVICEPORT", System.getenv("SERVICEPORT"));
            if (servicePortString != null) {
                port = Integer.parseInt(servicePortString);
            }
            url = new URL("http://127.0.0.1:" + port + "/rest");
        } catch (MalformedURLException e) {
            LOG.error(e);
        }
        return url;
    }

    /**
     * Check signer instance connection.
     *
     * @param url the url
     * @return the boolean
     */
    protected boolean checkSignerInstanceConnection(final URL url) {
        URLConnection openConnection = null;
        boolean urlConnect = false;
        try {
            openConnection = url.openConnection();
            // Success only means connect() returned within 500 ms; any IOException counts as
            // unreachable.
            openConnection.setConnectTimeout(500);
            openConnection.connect();
            urlConnect = true;
        } catch (IOException e) {

        }

        // Only HTTP connections are explicitly disconnected; other connection types are left as
        // they are.
        if (openConnection instanceof HttpURLConnection) {
            ((HttpURLConnection) openConnection).disconnect();
        }
        return urlConnect;

    }

    /**
     * Gets the signer instance and connect to.
     *
     * @return the signer instance
     */
    protected SignerIntegratedInstance getSignerInstance() {
        SignerIntegratedInstance signerInstance = null;
        try {
            // Check whether it is possible to connect with the interface of the SignerService.
            SignerIntegratedInstanceService service = null;
            // Built without an explicit URL; a WebServiceException is logged at debug level and
            // gives null, as in the URL variant.
            service = new SignerIntegratedInstanceService();
            signerInstance = service.getSignerIntegratedInstancePort();
        } catch (WebServiceException ex) {
            LOG.debug(ex, ex);
        }
        return signerInstance;
    }

    /**
     * Call drariren signer.
     *
     * @param params the params
     * @param signerInstance the signer instance
     * @return the boolean
     * @throws IllegalArgumentException the illegal argument exception
     */
    protected abstract boolean callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance signerInstance) throws IllegalArgumentException;

    /**
     * Could hide after process.
     *
     * @return true, if successful
     */
    protected abstract boolean couldHideAfterProcess();
}
