/*
 * Runs a Signer in this JVM with a virtual card, serves its REST interface on an HttpServer and
 * its SOAP port through Endpoint, and then runs each command-line caller against both. Order in
 * start matters: the virtual card, FIRSTPORT and SERVICEPORT properties are set before the Signer
 * and the servers are built, since PortUtils reads SERVICEPORT for the SOAP address. SERVICEPORT
 * is also shared state for the callers: via points it at the REST or the SOAP port before each
 * call, and two tests overwrite it directly. Process callers block until the process ends, so they
 * run on a separate thread while the test cancels the process. main serves a second JVM for the
 * stop test.
 */
package de.dalrefen.ecard.client.webservice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.ProgressListener;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.gui.Signer;
import de.dalrefen.ecard.client.gui.SignerMainStarter;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.integrated.decrypt.Decrypt;
import de.dalrefen.ecard.client.integrated.decrypt.DecryptRest;
import de.dalrefen.ecard.client.integrated.encrypt.Encrypt;
import de.dalrefen.ecard.client.integrated.encrypt.EncryptRest;
import de.dalrefen.ecard.client.integrated.general.CheckCard;
import de.dalrefen.ecard.client.integrated.general.CheckCardRest;
import de.dalrefen.ecard.client.integrated.general.GetAvailableCardReader;
import de.dalrefen.ecard.client.integrated.general.GetAvailableCardReaderParams;
import de.dalrefen.ecard.client.integrated.general.GetAvailableCardReaderRest;
import de.dalrefen.ecard.client.integrated.general.GetVersion;
import de.dalrefen.ecard.client.integrated.general.GetVersionRest;
import de.dalrefen.ecard.client.integrated.general.ReinitCards;
import de.dalrefen.ecard.client.integrated.general.ReinitCardsRest;
import de.dalrefen.ecard.client.integrated.sign.Sign;
import de.dalrefen.ecard.client.integrated.sign.SignParams;
import de.dalrefen.ecard.client.integrated.sign.SignRest;
import de.dalrefen.ecard.client.integrated.verify.Verify;
import de.dalrefen.ecard.client.integrated.verify.VerifyRest;
import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.error.service.ServicesErrorHandler;
import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyProcess;
import de.dalrefen.ecard.client.webservice.client.CardReaderArray;
import de.dalrefen.ecard.client.webservice.client.PdfSignatureType;
import de.dalrefen.ecard.client.webservice.client.ServiceMessageHandler;
import de.dalrefen.ecard.client.webservice.client.SignerInstanceService;
import de.dalrefen.ecard.client.webservice.client.SignerInstanceServiceConnector;
import de.dalrefen.ecard.client.webservice.client.service.ports.Application;
import de.dalrefen.ecard.client.webservice.client.service.ports.PortUtils;
import de.dalrefen.ecard.client.webservice.dynamic.JsonResponse;

import java.awt.TrayIcon;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The local REST and SOAP interface with a Signer behind it, started the way SignerInstanceServer does
 * (its licence check stays in force: without the licence it starts nothing, so the test starts them), and
 * the command-line callers run against it.
 */
class IntegratedInterfaceTest {

	/**
	 * Static so that start can place the card file, the input and the logs in it; it lives for the
	 * whole class.
	 */
	@TempDir
	static Path dir;

	/**
	 * One thread for the callers that block; the test thread stays free to watch the window and
	 * cancel the process.
	 */
	private static final ExecutorService CALLER = Executors.newSingleThreadExecutor();
	private static Signer signer;
	private static int restPort;
	/**
	 * The SOAP port is the SERVICEPORT value given at start. The REST port is whatever serve
	 * returns.
	 */
	private static int soapPort;
	private static File input;

	@BeforeAll
	static void start() throws Exception {
		// The reader entry holds a name, the path of the PKCS#12 file and the PIN, separated by
		// '|'. The name "Leser 1" is the card ID expected in the reader test.
		System.setProperty("virtualcard.readers", "Leser 1|" + card() + "|1234");
		System.setProperty("virtualcard.pin", "1234");
		System.setProperty("FIRSTPORT", String.valueOf(freePort()));
		soapPort = freePort();
		// Set before serve, so that PortUtils publishes the SOAP endpoint on this port.
		System.setProperty("SERVICEPORT", String.valueOf(soapPort));
		new SignerMainStarter(); // loads the provider properties, as at every start
		signer = new Signer(true, null);
		// errors go to the tray, as SignerInstanceService sets it up (here a tray that shows nothing)
		SignerInstanceServiceConnector tray = new SignerInstanceServiceConnector() {
			public void displayMessage(String caption, String text, TrayIcon.MessageType type) {
			}

			public boolean isGUIVisible() {
				return signer.getSignerFrame().isVisible();
			}

			public void setGUIVisible(boolean visible) {
				signer.getSignerFrame().setVisible(visible);
			}
		};
		// Clears any handler left by an earlier Signer in this JVM before the services handler is
		// installed.
		Document.getInstance().setErrorHandler(null);
		Document.getInstance().setErrorHandler(new ServicesErrorHandler(tray, new ServiceMessageHandler(), signer.getSignerFrame()));
		signer.start(false);
		// Serving starts only after the Signer has started, because both servers call into it.
		restPort = serve(signer);
		input = Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile();
		// The virtual reader appears asynchronously; the tests need it listed first.
		await(() -> !signer.getAvailableCardReader().isEmpty());
	}

	@AfterAll
	static void forget() {
		// Removes the ports and card settings, so that later test classes in this JVM do not
		// inherit them.
		Stream.of("virtualcard.readers", "virtualcard.pin", "FIRSTPORT", "SERVICEPORT").forEach(System::clearProperty);
	}

	/** The server side of "-service" (SignerInstanceServer.createIntegratedRest and createIntegratedWS). */
	static int serve(Signer behind) throws IOException {
		// The REST port comes from SignerInstanceServer; only this port is returned, because the
		// SOAP port follows SERVICEPORT.
		int port = new SignerInstanceServer(true).findFreePort();
		// Binding to the loopback address keeps the REST interface local. A backlog of 0 leaves
		// the queue length to the system default.
		HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		hs.createContext("/rest", new SignerIntegratedInstanceRest(behind));
		hs.setExecutor(Executors.newFixedThreadPool(25));
		hs.start();
		Endpoint.create(new SignerIntegratedInstance(behind)).publish(
				PortUtils.generateSignerServiceWSDL(Application.DRARIREN_INTEGRATED_SIGNER, true).toExternalForm());
		return port;
	}

	/** A running instance for the stop test: FIRSTPORT and SERVICEPORT come as system properties. */
	public static void main(String[] args) throws Exception {
		// The child JVM gets only FIRSTPORT and SERVICEPORT, so this path sets no virtual card
		// properties.
		new SignerMainStarter();
		Signer behind = new Signer(true, null);
		behind.start(false);
		serve(behind);
	}

	/** The callers find the interface through SERVICEPORT. */
	private static void via(boolean rest) {
		System.setProperty("SERVICEPORT", String.valueOf(rest ? restPort : soapPort));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void getVersionAnswersTheVersion(boolean rest) {
		via(rest);
		// Both callers must return exactly the component version, and it must not be empty.
		Object version = rest ? GetVersionRest.run(new String[0]) : GetVersion.run(new String[0]);
		assertEquals(Config.getComponentVersion(), version);
		assertFalse(version.toString().isEmpty());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void getAvailableCardReaderListsTheReaderAndWritesItsCertificate(boolean rest) throws Exception {
		via(rest);
		// Each variant gets its own folder, which lets it expect exactly one written file.
		// createDirectory would fail if the folder already existed.
		File dest = Files.createDirectory(dir.resolve("certs-" + rest)).toFile();
		GetAvailableCardReaderParams params = new GetAvailableCardReaderParams(new String[] { "-dest", dest.getPath() });
		CardReaderArray readers = (CardReaderArray) (rest ? GetAvailableCardReaderRest.runSigner(params)
				: GetAvailableCardReader.runSigner(params));
		assertEquals("Leser 1", readers.getItem().get(0).getCardID());
		File[] written = dest.listFiles();
		assertEquals(1, written.length);
		// The file name starts with the certificate's common name and its serial number 4711, both
		// from card.
		assertTrue(written[0].getName().startsWith("Erika Mustermann_4711_"));
		// The file holds the same encoded string the reader list reports for its first
		// certificate.
		assertEquals(readers.getItem().get(0).getCertificates().get(0).getEncoded(), Files.readString(written[0].toPath()));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void checkCardFindsTheSerialNumberOnly(boolean rest) {
		via(rest);
		Function<String[], Object> checkCard = rest ? CheckCardRest::run : CheckCard::run;
		// 4711 is the serial number of the certificate in card; 4712 matches no card.
		assertEquals(Boolean.TRUE, checkCard.apply(new String[] { "-serialnumber", "4711" }));
		assertEquals(Boolean.FALSE, checkCard.apply(new String[] { "-serialnumber", "4712" }));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void reinitCardsAnswers(boolean rest) {
		via(rest);
		assertEquals(Boolean.TRUE, rest ? ReinitCardsRest.run(new String[0]) : ReinitCards.run(new String[0]));
	}

	static Stream<Arguments> processCallers() {
		// Only the two sign callers get "-sigFormat" appended through format. Each argument set
		// holds a display name, a REST flag, the caller and the process it should open.
		Function<String[], Integer> sign = a -> Sign.run(format(a));
		Function<String[], Integer> signRest = a -> SignRest.run(format(a));
		return Stream.of(Arguments.of("Sign", false, sign, SignProcess.PROCESS_NAME),
				Arguments.of("SignRest", true, signRest, SignProcess.PROCESS_NAME),
				Arguments.of("Verify", false, (Function<String[], Integer>) Verify::run, VerifyProcess.PROCESS_NAME),
				Arguments.of("VerifyRest", true, (Function<String[], Integer>) VerifyRest::run, VerifyProcess.PROCESS_NAME),
				Arguments.of("Encrypt", false, (Function<String[], Integer>) Encrypt::run, EncryptProcess.PROCESS_NAME),
				Arguments.of("EncryptRest", true, (Function<String[], Integer>) EncryptRest::run, EncryptProcess.PROCESS_NAME),
				Arguments.of("Decrypt", false, (Function<String[], Integer>) Decrypt::run, DecryptProcess.PROCESS_NAME),
				Arguments.of("DecryptRest", true, (Function<String[], Integer>) DecryptRest::run, DecryptProcess.PROCESS_NAME));
	}

	private static String[] format(String[] args) {
		// Example: {"-source", "a"} becomes {"-source", "a", "-sigFormat", "ENVELOPED_PKCS_7"};
		// the original array stays unchanged.
		String[] withFormat = Arrays.copyOf(args, args.length + 2);
		withFormat[args.length] = "-sigFormat";
		withFormat[args.length + 1] = "ENVELOPED_PKCS_7";
		return withFormat;
	}

	/**
	 * The form gets the file (its working step lists it) and the process is shown; the user cancels and
	 * the caller writes its log and ends. Behind the licence the select-files views empty the form again
	 * when the request's dynamic licence is loaded, so the log holds no line for the file.
	 */
	@ParameterizedTest(name = "{0}")
	@MethodSource("processCallers")
	void processCallerHandsItsFileToTheProcess(String name, boolean rest, Function<String[], Integer> caller,
			ProcessName process) throws Exception {
		via(rest);
		File log = dir.resolve(name + ".log").toFile();
		Document document = Document.getInstance();
		ProcessI shown = document.getProcessFactory().getProcess(process);
		// The last step of the process is taken as its working step, whose progress events list
		// the files it was handed.
		WorkingStep working = (WorkingStep) shown.getSteps().get(shown.getStepsCount() - 1);
		// Written by the listener from the Signer's side while the test thread reads it, hence a
		// thread-safe list.
		List<File> handed = new CopyOnWriteArrayList<>();
		ProgressListener listener = event -> {
			if (event.getNewValue() instanceof List) {
				((List<?>) event.getNewValue()).forEach(result -> handed.add(((WorkingResult) result).getSourceFile()));
			}
		};
		working.addProgressListener(listener);
		// The caller blocks until the process ends, so it runs on CALLER and its return code
		// arrives through the Future.
		Future<Integer> code = CALLER.submit(() -> caller.apply(
				new String[] { "-source", input.getPath(), "-LOG_File", log.getPath() }));
		try {
			// The caller has reached the Signer once the frame shows and the chooser's active
			// process is the one expected.
			await(() -> signer.getSignerFrame().isVisible()
					&& process.equals(document.getProcessFactory().getProcessChoose().getActiveProcess()));
			assertTrue(handed.contains(input), handed.toString());
			// The process is cancelled on the event thread. The caller must then return the
			// ABORTED code within 60 seconds and must have written its log.
			SwingUtilities.invokeAndWait(shown::cancelProcess);
			assertEquals(ErrorCode.ABORTED.getReturnCode(), code.get(60, SECONDS));
			assertTrue(log.exists());
		} finally {
			// Removing the listener and hiding the frame leave a clean state, so the next case's
			// await does not see this case's window.
			working.removeProgressListener(listener);
			SwingUtilities.invokeAndWait(() -> signer.getSignerFrame().setVisible(false));
		}
	}

	/**
	 * A caller naming a card gets the sign form filled for that card; the tray's "USE_DEFAULT" keeps
	 * the default card.
	 */
	@ParameterizedTest
	@CsvSource({ "4711, 4711", "USE_DEFAULT, ''" })
	void signFillsTheFormWithTheRequestedCard(String serialnumber, String expected) throws Exception {
		ProcessI shown = Document.getInstance().getProcessFactory().getProcess(SignProcess.PROCESS_NAME);
		try {
			// Calls the Signer directly instead of going through a caller; the result must be
			// true.
			assertTrue(signer.sign(serialnumber, new String[] { input.getPath() }, TargetFolderType.useDefault, "",
					SignatureType.envelopedPKCS7, PDFSignatureType.useDefault, "", BooleanTriState.useDefault,
					ProcessPolicy.useDefault, null, null));
			// The CSV value '' stands for the empty string, so USE_DEFAULT must leave the form's
			// serial number empty.
			assertEquals(expected, ((SignProcessFormular) Document.getInstance().getProcessFactory()
					.getProcessesFormular(shown)).getSerialnumber());
		} finally {
			SwingUtilities.invokeAndWait(shown::cancelProcess);
			SwingUtilities.invokeAndWait(() -> signer.getSignerFrame().setVisible(false));
		}
	}

	/** "-pdfSignatureType" takes the value as the help text lists it; an unknown one is an illegal parameter. */
	@Test
	void signParamsTakeThePdfSignatureTypeAsTheHelpListsIt() throws SignerException {
		String[] args = format(new String[] { "-source", input.getPath(), "-LOG_File", dir.resolve("pdf.log").toString(),
				"-pdfSignatureType", "noPdfInline" });
		assertEquals(PdfSignatureType.NO_PDF_INLINE, new SignParams(args).getPDFSignatureType());
		// format appends to the end, so index 5 still holds the value after "-pdfSignatureType";
		// replacing it with an unknown name must raise ILLEGAL_PARAM.
		args[5] = "keinPdf";
		assertEquals(ErrorCode.ILLEGAL_PARAM, assertThrows(SignerException.class, () -> new SignParams(args)).getErrorCode());
	}

	@Test
	void unknownRestCommandGetsItsError() throws IOException {
		// Posts raw JSON to the REST context without going through a caller, so an unknown command
		// reaches the server.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + restPort + "/rest").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write("{\"command\": \"Sleep\"}".getBytes(UTF_8));
		}
		JsonResponse response = new Gson().fromJson(new String(connection.getInputStream().readAllBytes(), UTF_8),
				JsonResponse.class);
		assertEquals("Received unknown command: Sleep", response.error);
	}

	/** A REST call that fails throws its cause, as a SOAP port does. */
	@Test
	void failedRestCallThrowsItsCause() throws IOException {
		// A fresh free port has nothing listening on it, so the REST call cannot connect and must
		// surface the IOException as the cause.
		System.setProperty("SERVICEPORT", String.valueOf(freePort()));
		WebServiceException failure = assertThrows(WebServiceException.class, () -> new SignerIntergratedInstanceRest().getStatus());
		assertTrue(failure.getCause() instanceof IOException, failure.toString());
	}

	/** "-service [-rest] -stop" sends killInstance to the running instance, which ends. */
	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void stopEndsTheRunningInstance(boolean rest) throws Exception {
		int first = freePort();
		int service = freePort();
		// Starts a child JVM with the same java and class path that runs main, so killInstance can
		// end it without ending this test JVM.
		Process instance = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-DFIRSTPORT=" + first, "-DSERVICEPORT=" + service, "-cp", System.getProperty("java.class.path"),
				IntegratedInterfaceTest.class.getName()).inheritIO().start();
		try {
			// Both ports accepting connections means the child has finished serving.
			await(() -> open(first) && open(service));
			// The REST caller goes to FIRSTPORT and the SOAP caller to SERVICEPORT, matching what
			// the child served on.
			System.setProperty("SERVICEPORT", String.valueOf(rest ? first : service));
			try {
				if (rest) {
					new SignerIntergratedInstanceRest().killInstance();
				} else {
					SignerInstanceService.getSignerIntegratedInstance().killInstance();
				}
			} catch (RuntimeException ignored) {
				// the instance may end before it answers
			}
			// The child must end within 30 seconds with exit value 0. destroyForcibly in the
			// finally block still ends it if an assertion fails.
			assertTrue(instance.waitFor(30, SECONDS));
			assertEquals(0, instance.exitValue());
		} finally {
			instance.destroyForcibly();
		}
	}

	private static boolean open(int port) {
		// Success of the connect is the whole check; the socket is closed right away.
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system choose. The socket is closed before the number is returned, so
		// the port is free but not reserved.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 600 checks 100 ms apart, which is about 60 seconds. The final assertion fails if
		// the condition still does not hold.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A virtual card: a PKCS#12 file with one key for "Erika Mustermann", serial number 4711, PIN 1234. */
	private static File card() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Erika Mustermann");
		// Self-signed: subject and issuer are the same name. The serial 4711 is the number the
		// tests look for, and the validity runs 86,400,000 ms, one day, from now.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4711), new Date(),
				new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic());
		// The key usage extension is marked critical and allows signing, non-repudiation and both
		// kinds of encipherment, so that sign, verify, encrypt and decrypt can each use the key.
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation
				| KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		// Loading with null creates an empty keystore.
		p12.load(null, null);
		// The key entry and the file are both protected with 1234, the same PIN set in the reader
		// property and in virtualcard.pin.
		p12.setKeyEntry("karte", pair.getPrivate(), "1234".toCharArray(), new X509Certificate[] { cert });
		File file = dir.resolve("karte.p12").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			p12.store(out, "1234".toCharArray());
		}
		return file;
	}
}
