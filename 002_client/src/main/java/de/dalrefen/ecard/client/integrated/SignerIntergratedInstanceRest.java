/*
 * Sends the integrated signer's operations as JSON to a local REST endpoint over HTTP. Each public
 * operation either sends a shared JsonRequest constant or copies a webservice-client request into
 * its dynamic counterpart, then returns one field of the JsonResponse. The private convert
 * overloads translate each webservice-client enum along the way. Every call ends in
 * callRest(String), which posts the JSON to the URL fixed at construction, reads the whole reply
 * and turns any failure into a WebServiceException. The URL comes from getUrl, which picks the
 * port and may return null for some Windows sessions, in which case every call fails in callRest.
 */
package de.dalrefen.ecard.client.integrated;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.webservice.client.CardReaderArray;
import de.dalrefen.ecard.client.webservice.client.DecryptionType;
import de.dalrefen.ecard.client.webservice.client.EncryptionType;
import de.dalrefen.ecard.client.webservice.client.FrameworkStatus;
import de.dalrefen.ecard.client.webservice.client.PdfSignatureType;
import de.dalrefen.ecard.client.webservice.client.SignRequest;
import de.dalrefen.ecard.client.webservice.client.VerifyRequest;
import de.dalrefen.ecard.client.webservice.client.XmlSignatureType;
import de.dalrefen.ecard.client.webservice.dynamic.AbstractRequest;
import de.dalrefen.ecard.client.webservice.dynamic.DecryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.EncryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.JsonRequest;
import de.dalrefen.ecard.client.webservice.dynamic.JsonResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.ws.WebServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignerIntergratedInstanceRest implements
		SignerIntegratedInstance {

	private static final Logger LOG = LogManager
			.getLogger(SignerIntergratedInstanceRest.class);
	/**
	 * Chosen once in the constructor. It stays null when getUrl returns null, and every later call
	 * then fails inside callRest.
	 */
	URL url;
	/**
	 * All overloads share it, both to serialize requests and to parse replies. Pretty printing
	 * only changes whitespace in the posted body and the debug log.
	 */
	Gson gson;

	public SignerIntergratedInstanceRest() {
		gson = new GsonBuilder().setPrettyPrinting().create();
		url = getUrl();

	}

	public static URL getUrl() {
		int port = 8088;
		// The system property wins, and the environment variable of the same name is only the
		// fallback.
		String servicePortString = System.getProperty("SERVICEPORT",
				System.getenv("SERVICEPORT"));

		if (servicePortString != null) {
			port = Integer.parseInt(servicePortString);
		} else if (System.getProperty("os.name").toLowerCase()
				.contains("windows")) {

			// The Windows session check runs only when no port is configured, so an explicit
			// SERVICEPORT skips it.
			Map<String, String> enviroment = System.getenv();
			String clientName = System.getProperty("CLIENTNAME",
					enviroment.get("CLIENTNAME"));
			String sessionName = System.getProperty("SESSIONNAME",
					enviroment.get("SESSIONNAME"));

			LOG.info("CLIENTNAME= {}", clientName);
			LOG.info("SESSIONNAME= {}", sessionName);

			if (clientName != null && sessionName != null
					&& !"Console".equals(sessionName)) {
				return null;
			}
		}
		try {
			return new URL("http://127.0.0.1:" + port + "/rest");
		} catch (MalformedURLException e) {
			LOG.error(e);
			// As in the session case, the caller gets null, so callRest fails on first use.
			return null;
		}
	}

	@Override
	public FrameworkStatus getStatus() {
		// Commands without parameters reuse the shared JsonRequest constants, and each method
		// reads just the one response field it needs.
		return callRest(JsonRequest.GET_STATUS).status;
	}

	@Override
	public void killInstance() {
		callRest(JsonRequest.KILL_INSTANCE);
	}

	@Override
	public String getVersion() {
		return callRest(JsonRequest.GET_VERSION).version;
	}

	@Override
	public boolean checkCard(String serialNumber) {
		// CheckCard is built fresh rather than taken from a constant because it carries the serial
		// number to test.
		JsonRequest jr = new JsonRequest("CheckCard");
		jr.serialNo = serialNumber;
		return callRest(jr).checkCard;
	}

	@Override
	public CardReaderArray getAvailableCardReader() {
		return callRest(JsonRequest.GET_AVAILABLE_CARD_READER).availableCardReader;
	}

	@Override
	public boolean reinitCards() {
		return callRest(JsonRequest.REINIT_CARDS).reinitCards;
	}

	@Override
	public boolean verifyRequest(VerifyRequest verifyRequest) {
		// The webservice-client request is copied field by field into the dynamic request that
		// gets serialized. The list of input files becomes an array, and each enum passes through
		// a convert overload.
		de.dalrefen.ecard.client.webservice.dynamic.VerifyRequest vr = new de.dalrefen.ecard.client.webservice.dynamic.VerifyRequest();
		vr.setConfigurationXML(verifyRequest.getConfigurationXML());
		// A null input file list throws NullPointerException here, before any REST call and
		// outside the WebServiceException wrapping.
		vr.setInputFiles(verifyRequest.getInputFiles().toArray(new String[0]));
		vr.setLicenceXML(verifyRequest.getLicenceXML());
		vr.setOutputFolder(verifyRequest.getOutputFolder());
		vr.setProcessPolicy(convert(verifyRequest.getProcessPolicy()));
		vr.setTargetFolderType(convert(verifyRequest.getTargetFolderType()));

		return callRest(vr).verifyResponse;
	}

	/**
	 * Each convert overload maps one webservice-client enum onto the matching JSON model enum by
	 * switching on the constant. A null argument throws NullPointerException from the switch, and
	 * a constant with no case falls through to null.
	 */
	private BooleanTriState convert(
			de.dalrefen.ecard.client.webservice.client.BooleanTriState b) {
		switch (b) {
		case YES:
			return BooleanTriState.yes;
		case NO:
			return BooleanTriState.no;
		case USE_DEFAULT:
			return BooleanTriState.useDefault;
		}
		return null;
	}

	private ProcessPolicy convert(
			de.dalrefen.ecard.client.webservice.client.ProcessPolicy pp) {
		switch (pp) {
		case FIRST_STEP:
			return ProcessPolicy.firstStep;
		case RUN_PROCESS:
			return ProcessPolicy.runProcess;
		case USE_DEFAULT:
			return ProcessPolicy.useDefault;
		case SKIP_COMPLETED_STEP:
			return ProcessPolicy.skipCompletedStep;
		}
		return null;
	}

	private TargetFolderType convert(
			de.dalrefen.ecard.client.webservice.client.TargetFolderType tft) {
		switch (tft) {
		case ONE_SPECIAL:
			return TargetFolderType.oneSpecial;
		case SAME_AS_SOURCE_FOLDER:
			return TargetFolderType.sameAsSourceFolder;
		case USE_DEFAULT:
			return TargetFolderType.useDefault;
		}
		return null;

	}

	/**
	 * Decryption and encryption types each have just two cases, certificate and password.
	 */
	private DecryptRequest.DecryptionType convert(
			DecryptionType dt) {
		switch (dt) {
		case CERTIFICATE:
			return DecryptRequest.DecryptionType.certificate;
		case PASSWORD:
			return DecryptRequest.DecryptionType.password;
		}
		return null;
	}

	private de.dalrefen.ecard.client.webservice.dynamic.EncryptRequest.EncryptionType convert(
			EncryptionType et) {
		switch (et) {
		case CERTIFICATE:
			return EncryptRequest.EncryptionType.certificate;
		case PASSWORD:
			return EncryptRequest.EncryptionType.password;
		}
		return null;
	}

	private XMLSignatureType convert(
			de.dalrefen.ecard.client.webservice.client.XmlSignatureType st) {
		switch (st) {
		case NO_XML_INLINE:
			return XMLSignatureType.noXmlInline;
		case USE_DEFAULT:
			return XMLSignatureType.useDefault;
		case XML_INLINE:
			return XMLSignatureType.xmlInline;
		}
		return null;
	}

	private SignatureType convert(
			de.dalrefen.ecard.client.webservice.client.SignatureType st) {
		switch (st) {
		case DETACHED_PKCS_7:
			return SignatureType.detachedPKCS7;
		case ENVELOPED_PKCS_7:
			return SignatureType.envelopedPKCS7;
		case OSCI:
			return SignatureType.osci;
		case RAW_XML:
			return SignatureType.detachedPKCS7;
		case USE_DEFAULT:
			return SignatureType.useDefault;
		}
		return null;
	}

	private PDFSignatureType convert(
			de.dalrefen.ecard.client.webservice.client.PdfSignatureType st) {
		switch (st) {
		case NO_PDF_INLINE:
			return PDFSignatureType.noPdfInline;
		// Three inline variants fall through to one result, so the REST request cannot tell them
		// apart. For example, ADVANCED_PDF_INLINE and PDF_INLINE both send pdfInline.
		case ADVANCED_PDF_INLINE:
		case AUTOMATIC_PDF_INLINE:
		case PDF_INLINE:
			return PDFSignatureType.pdfInline;
		case USE_DEFAULT:
			return PDFSignatureType.useDefault;
		}
		return null;
	}

	@Override
	public boolean decryptRequest(
			de.dalrefen.ecard.client.webservice.client.DecryptRequest decryptRequest) {
		DecryptRequest dr = new DecryptRequest();
		dr.setSerialnumber(decryptRequest.getSerialnumber());
		dr.setConfigurationXML(decryptRequest.getConfigurationXML());
		dr.setDecryptionType(convert(decryptRequest.getDecryptionType()));
		// The zip flag is tri-state, so it goes through the BooleanTriState overload, as do the
		// zip flag in encryptRequest and the timestamp flag in signRequest.
		dr.setExtractZipArchiv(convert(decryptRequest.getExtractZipArchiv()));
		dr.setInputFiles(decryptRequest.getInputFiles().toArray(new String[0]));
		dr.setLicenceXML(decryptRequest.getLicenceXML());
		dr.setOutputFolder(decryptRequest.getOutputFolder());
		dr.setProcessPolicy(convert(decryptRequest.getProcessPolicy()));
		dr.setTargetFolderType(convert(decryptRequest.getTargetFolderType()));

		return callRest(dr).decryprResponse;
	}

	@Override
	public boolean encryptRequest(
			de.dalrefen.ecard.client.webservice.client.EncryptRequest signRequest) {
		// The encrypt request is copied field by field in the same way as the verify request, with
		// no serial number.
		EncryptRequest er = new EncryptRequest();
		er.setConfigurationXML(signRequest.getConfigurationXML());
		er.setCreateZipArchivBeforeEncrypt(convert(signRequest
				.getCreateZipArchivBeforeEncrypt()));
		er.setEncryptionType(convert(signRequest.getEncryptionType()));
		er.setInputFiles(signRequest.getInputFiles().toArray(new String[0]));
		er.setLicenceXML(signRequest.getLicenceXML());
		er.setOutputFolder(signRequest.getOutputFolder());
		er.setProcessPolicy(convert(signRequest.getProcessPolicy()));
		er.setTargetFolderType(convert(signRequest.getTargetFolderType()));
		return callRest(er).encryptResponse;
	}

	@Override
	public boolean signRequest(SignRequest signRequest) {
		de.dalrefen.ecard.client.webservice.dynamic.SignRequest sr = new de.dalrefen.ecard.client.webservice.dynamic.SignRequest();

		sr.setSerialnumber(signRequest.getSerialnumber());
		// The advanced PDF reason and location are copied as they are, whatever the PDF signature
		// type maps to.
		sr.setAdvancedPDFReason(signRequest.getAdvancedPDFReason());
		sr.setAdvancedPDFLocation(signRequest.getAdvancedPDFLocation());
		sr.setConfigurationXML(signRequest.getConfigurationXML());
		sr.setCreateTimestamp(convert(signRequest.getCreateTimestamp()));
		sr.setInputFiles(signRequest.getInputFiles().toArray(new String[0]));
		sr.setLicenceXML(signRequest.getLicenceXML());
		sr.setOutputFolder(signRequest.getOutputFolder());
		sr.setPdfSignatureType(convert(signRequest.getPdfSignatureType()));
		sr.setProcessPolicy(convert(signRequest.getProcessPolicy()));
		sr.setSignatureType(convert(signRequest.getSignatureType()));
		sr.setTargetFolderType(convert(signRequest.getTargetFolderType()));
		sr.setXmlSignatureType(convert(signRequest.getXmlSignatureType()));

		return callRest(sr).signResponse;
	}

	/**
	 * Wraps a dynamic request in a JsonRequest envelope before serializing it. The plain commands
	 * skip this step because they are already JsonRequest objects.
	 */
	protected JsonResponse callRest(AbstractRequest params) {
		return callRest(gson.toJson(new JsonRequest(params)));
	}

	protected JsonResponse callRest(JsonRequest jr) {
		return callRest(gson.toJson(jr));
	}

	/**
	 * Returns the parsed response. When the connection, HTTP status, JSON parsing or a server-side
	 * error field fails, the failure is logged and thrown as a WebServiceException, as a SOAP port
	 * does.
	 */
	protected JsonResponse callRest(String params) {
		try {
			LOG.debug("REST call to {}", url);
			HttpURLConnection openConnection = (HttpURLConnection) url
					.openConnection();
			// Only the connect phase is limited to 500 ms. No read timeout is set here, so the
			// wait for the reply itself has no limit.
			openConnection.setConnectTimeout(500);
			// Enabling output makes HttpURLConnection send the body as a POST.
			openConnection.setDoOutput(true);
			openConnection.connect();
			LOG.debug("Send data: {}", params);
			// The body is written and closed before getResponseCode, which is the call that makes
			// the connection read the reply.
			OutputStream os = openConnection.getOutputStream();
			os.write(params.getBytes(StandardCharsets.UTF_8));
			os.close();
			InputStream is = null;
			// On a non-200 status the body comes from the error stream, so the server's text can
			// be put into the exception message.
			if (openConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				is = openConnection.getErrorStream();
			} else {
				is = openConnection.getInputStream();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];
			int c = 0;
			// Reads in 1 KB chunks until read returns -1. The whole reply is buffered before
			// decoding, so a multibyte UTF-8 character split across two chunks still decodes
			// correctly.
			while ((c = is.read(tmp)) > -1) {
				baos.write(tmp, 0, c);
			}
			is.close();
			baos.close();
			String rsp = baos.toString("UTF-8");
			LOG.debug("Returned data: {}", rsp);
			// The status is checked only after the body is logged, so the server's error text
			// appears both in the debug log and in the exception.
			if (openConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned HTTP error code "
						+ openConnection.getResponseCode() + ", " + rsp);
			}

			// An empty reply body makes Gson return null, so the error check below throws
			// NullPointerException, which also ends in the catch block.
			JsonResponse ret = gson.fromJson(rsp, JsonResponse.class);
			// A 200 reply can still carry an error field. It is raised as an exception so it ends
			// in the same log-and-throw path.
			if (ret.error != null) {
				throw new IOException("REST server returned error: "
						+ ret.error);
			}
			return ret;
		} catch (Exception e) {
			// All exceptions, including unchecked ones such as a missing URL, end here.
			LOG.error("Error calling REST server.", e);
			throw new WebServiceException("Error calling REST server.", e);
		}
	}
}
