/*
 * Serves the signer's functions over HTTP as JSON. handle reads a POST body as UTF-8 text, and
 * handleRequest parses it into a JsonRequest, dispatches on its command name to the inherited
 * signer operations and serializes the filled JsonResponse back. The convert overloads copy model
 * objects (status, results, card readers with their certificates) into the webservice client types
 * that Gson then emits. Failures inside dispatch come back as a JSON error field with status 200;
 * only an exception escaping handleRequest produces a plain-text 400.
 */
package de.dalrefen.ecard.client.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import de.dalrefen.ecard.client.gui.Signer;
import de.dalrefen.ecard.client.model.CardReader;
import de.dalrefen.ecard.client.model.Certificate;
import de.dalrefen.ecard.client.webservice.client.FrameworkState;
import de.dalrefen.ecard.client.webservice.client.FrameworkStatus;
import de.dalrefen.ecard.client.webservice.client.Result;
import de.dalrefen.ecard.client.webservice.dynamic.JsonRequest;
import de.dalrefen.ecard.client.webservice.dynamic.JsonResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignerIntegratedInstanceRest extends SignerIntegratedInstance implements HttpHandler {

    private static final Logger LOG = LogManager.getLogger(SignerIntegratedInstanceRest.class);

    /**
     * One instance serves both parsing and serialization; pretty printing makes every JSON
     * response multi-line.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public SignerIntegratedInstanceRest(Signer signer) {
        super(signer);
    }

    @Override
    public void handle(HttpExchange he) throws IOException {
        String message = null;
        // Stays 200 for successful POSTs and for every non-POST request; only a failure escaping
        // handleRequest changes it.
        int httpRsp = 200;
        byte[] rsp;
        if (he.getRequestMethod().equals("POST")) {
            InputStream is = he.getRequestBody();

            // Copies the body in 1024-byte chunks until end of stream; decoding only after the
            // whole body is collected keeps multi-byte UTF-8 characters that straddle a chunk
            // boundary intact.
            byte[] tmp = new byte[1024];
            int c;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((c = is.read(tmp)) > -1) {
                baos.write(tmp, 0, c);
            }
            is.close();
            baos.close();
            message = baos.toString("UTF-8");
            LOG.debug("Request: {}", message);

            try {
                String response = handleRequest(message);
                rsp = response.getBytes(StandardCharsets.UTF_8);
                LOG.debug("Response: {}", response);
            } catch (Exception e) {
                LOG.error("ERROR", e);
                rsp = ("ERROR: " + e).getBytes(StandardCharsets.UTF_8);
                httpRsp = 400;
            }
        } else {
            // Any method other than POST, such as GET or PUT, gets this fixed text with status
            // 200.
            rsp = "Sorry, I don't speak GET.".getBytes();
        }
        try {
            // The body length is announced up front as a fixed content length, so the headers must
            // be sent before the response body is written, and exactly rsp.length bytes must
            // follow.
            he.sendResponseHeaders(httpRsp, rsp.length);
            OutputStream os = he.getResponseBody();
            os.write(rsp);
            os.close();
        } catch (IOException e) {
            LOG.error("", e); //ignore
        } finally {
            // Closing in finally releases the exchange even when writing the response fails.
            he.close();
        }
    }

    /**
     * A model state matched by none of the cases leaves the client state null; each model result
     * is converted in array order, and the model's results array is expected to be non-null.
     */
    FrameworkStatus convert(de.dalrefen.ecard.client.model.FrameworkStatus fs) {
        FrameworkStatus ret = new FrameworkStatus();
        switch (fs.getState()) {
            case cancelled:
                ret.setState(FrameworkState.CANCELLED);
                break;
            case finished:
                ret.setState(FrameworkState.FINISHED);
                break;
            case initializing:
                ret.setState(FrameworkState.INITIALIZING);
                break;
            case none:
                ret.setState(FrameworkState.NONE);
                break;
            case online:
                ret.setState(FrameworkState.ONLINE);
                break;
            case processing:
                ret.setState(FrameworkState.PROCESSING);
                break;
            case starting:
                ret.setState(FrameworkState.STARTING);
                break;
            case working:
                ret.setState(FrameworkState.WORKING);
                break;
        }
        de.dalrefen.ecard.client.model.Result[] res = fs.getResults();
        for (int i = 0; i < res.length; i++) {
            ret.getResults().add(convert(res[i]));
        }
        return ret;
    }

    /**
     * Copies the scalar fields, then each result file name in order; the model's result-files
     * array is expected to be non-null.
     */
    Result convert(de.dalrefen.ecard.client.model.Result res) {
        Result ret = new Result();
        ret.setDetailMessage(res.getDetailMessage());
        ret.setInputFileName(res.getInputFileName());
        ret.setReturnCode(res.getReturnCode());
        String[] resultFiles = res.getResultFiles();
        for (int i = 0; i < resultFiles.length; i++) {
            ret.getResultFiles().add(resultFiles[i]);
        }
        return ret;
    }

    /**
     * Builds one client CardReader per model reader, in list order, each with client copies of its
     * certificates' common name, encoded form and serial number; an empty list yields an empty
     * item list.
     */
    de.dalrefen.ecard.client.webservice.client.CardReaderArray convert(List<CardReader> cardReaderList) {
        de.dalrefen.ecard.client.webservice.client.CardReaderArray cra = new de.dalrefen.ecard.client.webservice.client.CardReaderArray();
        for (CardReader cardReader : cardReaderList) {
            de.dalrefen.ecard.client.webservice.client.CardReader cr = new de.dalrefen.ecard.client.webservice.client.CardReader();
            cr.setCardID(cardReader.getCardID());
            List<Certificate> certList = cardReader.getCertificates();
            for (Certificate cert : certList) {
                de.dalrefen.ecard.client.webservice.client.Certificate cws = new de.dalrefen.ecard.client.webservice.client.Certificate();
                cws.setCommonName(cert.getCommonName());
                cws.setEncoded(cert.getEncoded());
                cws.setSerialnumber(cert.getSerialnumber());
                cr.getCertificates().add(cws);
            }
            cra.getItem().add(cr);
        }
        return cra;
    }

    /**
     * For each known command except KillInstance, exactly one response field of jrsp is filled;
     * KillInstance fills none, and an unknown command or any exception from parsing or from the
     * called operation sets only the error field.
     */
    protected String handleRequest(String req) {
        String command = null;
        JsonResponse jrsp = new JsonResponse();
        try {
            JsonRequest jreq = gson.fromJson(req, JsonRequest.class);
            command = jreq.command;
            LOG.debug("Received command: {}", command);
            // A request without a command arrives here with null, and switching on a null String
            // throws NullPointerException, which the catch below turns into the error text.
            // Example: the body {} leaves command null; an empty body makes fromJson return null,
            // so reading jreq.command throws first.
            switch (command) {
                case "GetStatus":
                    jrsp.status = convert(getStatus());
                    break;
                case "GetVersion":
                    jrsp.version = getVersion();
                    break;
                case "KillInstance":
                    killInstance();
                    break;
                case "ReinitCards":
                    jrsp.reinitCards = reinitCards();
                    break;
                case "CheckCard":
                    jrsp.checkCard = checkCard(jreq.serialNo);
                    break;
                case "GetAvailableCardReader":
                    jrsp.availableCardReader = convert(getAvailableCardReader());
                    break;
                case "SignRequest":
                    jrsp.signResponse = signRequest(jreq.signRequest);
                    break;
                case "VerifyRequest":
                    jrsp.verifyResponse = verifyRequest(jreq.verifyRequest);
                    break;
                case "EncryptRequest":
                    jrsp.encryptResponse = encryptRequest(jreq.encryptRequest);
                    break;
                case "DecryptRequest":
                    jrsp.decryprResponse = decryptRequest(jreq.decryprRequest);
                    break;
                default:
                    LOG.error("Received unknown command: {}", command);
                    jrsp.error = "Received unknown command: " + command;
                    break;
            }
        } catch (Exception e) {
            LOG.error("ERROR", e);
            jrsp.error = e.toString();
        }
        // Gson skips null fields by default, so the JSON holds only the field that was set, or
        // only error.
        return gson.toJson(jrsp);
    }

}
