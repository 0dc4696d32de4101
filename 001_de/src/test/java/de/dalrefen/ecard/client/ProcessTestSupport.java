package de.dalrefen.ecard.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.control.process.ProcessFactory;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.encrypt.control.step.SelectEncryptCertificates;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.dialog.PasswordDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.ErrorHandler;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderListener;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderUtils;
import de.dalrefen.ecard.client.model.keyprovider.SoftwareKey;
import de.dalrefen.ecard.client.model.keyprovider.SoftwareKeyList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.w3c.dom.Element;

/**
 * Shared by the job tests. They begin behind the licence check: the processes ProcessFactory loaded,
 * their formulars and steps, then Run on the working step. Error reports are recorded instead of shown,
 * the closing messages count as "do not show again", and a person at the screen answers the dialogs: from
 * before a test class's own {@code @BeforeAll} until after its {@code @AfterAll} when it is extended with this class.
 */
public final class ProcessTestSupport implements BeforeAllCallback, AfterAllCallback {

	public static final char[] PIN = "1234".toCharArray();
	/** Every code reported since the last {@link #start}. */
	public static final List<ErrorCode> REPORTED = new CopyOnWriteArrayList<>();
	/** Called with each reported code, as a person reads the message. */
	public static volatile Consumer<ErrorCode> onReport = code -> {
	};

	private static final ErrorHandler RECORDER = new ErrorHandler() {
		@Override
		public ErrorObject reportError(ErrorObject errorObj, boolean showRedundant) {
			return record(errorObj.getErrorCode());
		}

		@Override
		public ErrorObject reportError(SignerException e, boolean showRedundant, Object... inObjects) {
			return record(e.getErrorCode());
		}

		@Override
		public ErrorObject reportError(ErrorCode ec, boolean showRedundant, Object... inObjects) {
			return record(ec);
		}

		@Override
		public ErrorObject reportError(int ec, boolean showRedundant, Object... inObjects) {
			return record(ErrorCode.getErrorCodeByID(ec));
		}

		@Override
		public void displayErrorMessages(Component parent, String dialogKey, String errorMessage, String detailMessage) {
			record(ErrorCode.UNKNOWN);
		}

		@Override
		public void displayErrorMessages(Component parent, String dialogKey, String detailMessage) {
			record(ErrorCode.UNKNOWN);
		}

		private ErrorObject record(ErrorCode code) {
			REPORTED.add(code);
			onReport.accept(code);
			return new ErrorObject(code, null, false);
		}
	};

	/** The password the person types while a job runs, null: none asked for. */
	private static volatile String password;
	private static Thread person;

	private ProcessTestSupport() {
	}

	@Override
	public void beforeAll(ExtensionContext context) {
		Config.getSecurityProvider();
		Config.init(null, false);
		GUIUtils.setSignerThemeInUIManager();
		Document.getInstance().setErrorHandler(null);
		Document.getInstance().setErrorHandler(RECORDER);
		Config.getInstance().addSuppressedRedundantDialog("all");
		person = person();
	}

	@Override
	public void afterAll(ExtensionContext context) {
		person.interrupt();
		Document.getInstance().setErrorHandler(null);
		Config.getInstance().removeSuppressedElement("all");
		onReport = code -> {
		};
	}

	/**
	 * The process as the main window shows it: loaded by ProcessFactory, given the stored settings, started
	 * on a new formular (a new session, so nothing of an earlier test's choice is left in it).
	 */
	@SuppressWarnings("unchecked")
	public static <P extends ProcessI> P start(ProcessName name) {
		ProcessFactory factory = Document.getInstance().getProcessFactory();
		factory.getProcesses(Config.getInstance().getProcessProperties());
		ProcessI process = factory.getProcess(name);
		ProcessFormular form = process.createNewFormular();
		factory.setProcessesFormularInstance(process, form);
		process.startProcess(form);
		REPORTED.clear();
		return (P) process;
	}

	@SuppressWarnings("unchecked")
	public static <S> S step(ProcessI process, StepName name) {
		return (S) process.getStep(name.getName());
	}

	/** Goes to the working step and presses Run; returns the result table. */
	public static List<WorkingResult> run(ProcessI process) {
		WorkingStep working = (WorkingStep) process.getSteps().get(process.getStepsCount() - 1);
		process.setCurrentStep(working.getStepName().getName());
		working.run();
		return working.getWorkingResults();
	}

	/**
	 * The encrypt job on the files (sources deleted afterwards, as configured): to the certificate file
	 * cer, chosen with LoadKeyStoreAction, or with the password when cer is null.
	 */
	public static EncryptProcess encryptJob(List<File> files, File cer) {
		EncryptProcess process = start(EncryptProcess.PROCESS_NAME);
		de.dalrefen.ecard.client.encrypt.control.step.SelectFiles select = step(process, StepName.selectfiles);
		files.forEach(f -> select.addFile(new ProcessFileSeen(f)));
		SelectEncryptCertificates recipients = step(process, StepName.selectcertificates);
		recipients.usePassword(cer == null);
		if (cer != null) {
			new SoftwareKeyList(recipients, de.dalrefen.ecard.client.model.KeyUsage.ENCRYPT).setFileToLoad(cer);
		}
		de.dalrefen.ecard.client.encrypt.control.step.SelectTargetDir target = step(process, StepName.selecttargetfolder);
		target.setTargetFolderTyp(TargetFolderType.sameAsSourceFolder);
		target.packSourceBeforeEncrypt(false);
		process.getConfig().useDeleteSource(true);
		return process;
	}

	/**
	 * The decrypt job on the files (sources deleted afterwards, as configured): with the key of the PKCS#12
	 * file p12 (its PIN typed before), or with the password when p12 is null.
	 */
	public static DecryptProcess decryptJob(List<File> files, File p12) {
		DecryptProcess process = start(DecryptProcess.PROCESS_NAME);
		de.dalrefen.ecard.client.decrypt.control.step.SelectFiles select = step(process, StepName.selectfiles);
		files.forEach(f -> select.addFile(new ProcessFileSeen(f)));
		de.dalrefen.ecard.client.decrypt.control.step.SelectKeys keys = step(process, StepName.selectkeys);
		keys.usePassword(p12 == null);
		if (p12 != null) {
			SoftwareKey key = new SoftwareKey(k -> {
			}, keys, de.dalrefen.ecard.client.model.KeyUsage.DECRYPT, false);
			key.setPinCache(PIN.clone());
			key.setFileToLoad(p12);
		}
		de.dalrefen.ecard.client.decrypt.control.step.SelectTargetDir target = step(process, StepName.selecttargetfolder);
		target.setTargetFolderTyp(TargetFolderType.sameAsSourceFolder);
		target.extractZipAfterDecrypt(false);
		process.getConfig().useDeleteSource(true);
		return process;
	}

	/** Runs the job while the person types the password where one is asked. */
	public static List<WorkingResult> run(ProcessI process, String typed) {
		password = typed;
		try {
			return run(process);
		} finally {
			password = null;
		}
	}

	/**
	 * The key of the PKCS#12 file p12 put as a card into the virtual reader (PIN setting pin), as the key
	 * views find it by its certificate's serial number.
	 */
	public static KeyProvider cardKey(File p12, de.dalrefen.ecard.client.model.KeyUsage usage, String pin) throws Exception {
		System.setProperty("virtualcard.readers", "Leser 1|" + p12 + "|" + new String(PIN));
		System.setProperty("virtualcard.pin", pin);
		KeyProviderListener cards = KeyProviderUtils.getInstance().getKeyProviderListener(usage);
		String serial = certificate(p12).getSerialNumber().toString();
		for (int i = 0; i < 100 && cards.getAvailableCardList().stream()
				.noneMatch(r -> r.getCertificates().stream().anyMatch(c -> serial.equals(c.getSerialnumber()))); i++) {
			Thread.sleep(100);
		}
		return cards.getKeyProvider(serial);
	}

	/** Takes the card out and waits until the key views no longer list it. */
	public static void noCard() throws InterruptedException {
		System.clearProperty("virtualcard.readers");
		System.clearProperty("virtualcard.pin");
		for (int i = 0; i < 100 && Stream.of(de.dalrefen.ecard.client.model.KeyUsage.SIGN, de.dalrefen.ecard.client.model.KeyUsage.DECRYPT)
				.anyMatch(ProcessTestSupport::cardListed); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean cardListed(de.dalrefen.ecard.client.model.KeyUsage usage) {
		try {
			return !KeyProviderUtils.getInstance().getKeyProviderListener(usage).getAvailableCardList().isEmpty();
		} catch (java.util.ConcurrentModificationException e) {
			// the card was pulled while its aliases were read: still on its way out
			return true;
		}
	}

	/** A PKCS#12 file (password {@link #PIN}) with one RSA key and its self-signed certificate. */
	public static File keyStore(File file, String commonName) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=" + commonName);
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60_000),
				new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
				.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation
						| KeyUsage.keyEncipherment | KeyUsage.dataEncipherment))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("key", pair.getPrivate(), PIN, new X509Certificate[] { cert });
		try (FileOutputStream out = new FileOutputStream(file)) {
			p12.store(out, PIN);
		}
		return file;
	}

	public static X509Certificate certificate(File p12) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (java.io.FileInputStream in = new java.io.FileInputStream(p12)) {
			store.load(in, PIN);
		}
		return (X509Certificate) store.getCertificate("key");
	}

	/** The detached XML signature in signed verifies with key over the files it names in folder. */
	public static void assertXmlSignatureValid(File signed, PublicKey key, Path folder) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		org.w3c.dom.Document xml = factory.newDocumentBuilder().parse(signed);
		DOMValidateContext context = new DOMValidateContext(KeySelector.singletonKeySelector(key),
				xml.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
		context.setIdAttributeNS((Element) xml.getElementsByTagNameNS("*", "SignedProperties").item(0), null, "Id");
		URIDereferencer standard = XMLSignatureFactory.getInstance("DOM").getURIDereferencer();
		context.setURIDereferencer((reference, c) -> {
			if (reference.getURI().startsWith("#")) {
				return standard.dereference(reference, c);
			}
			try {
				return new OctetStreamData(new ByteArrayInputStream(Files.readAllBytes(folder.resolve(
						URLDecoder.decode(reference.getURI(), StandardCharsets.UTF_8)))));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
	}

	/**
	 * The person at the screen: types the password into the password dialog while one is to be typed, and takes
	 * the first option of a question or message (buttons named by their option), also of one left open before.
	 */
	private static Thread person() {
		Thread thread = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof JDialog) {
						SwingUtilities.invokeLater(() -> answer((JDialog) window, password));
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "person");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void answer(JDialog dialog, String typed) {
		if (!dialog.isShowing() || dialog instanceof PasswordDialog && typed == null) {
			return;
		}
		List<Component> all = components(dialog.getContentPane(), new ArrayList<>());
		for (Component c : all) {
			if (dialog instanceof PasswordDialog && c instanceof JPasswordField) {
				JPasswordField field = (JPasswordField) c;
				field.setText(typed);
				for (KeyListener l : field.getKeyListeners()) {
					l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
							KeyEvent.VK_UNDEFINED, 'x'));
				}
			}
		}
		for (Component c : all) {
			boolean ok = dialog instanceof PasswordDialog ? c instanceof AbstractButton
					&& ((AbstractButton) c).getAction() instanceof PasswordDialog.OkAction : "0".equals(c.getName());
			if (ok && c instanceof AbstractButton) {
				((AbstractButton) c).doClick();
				return;
			}
		}
	}

	/** Every component inside container, added to into. */
	public static List<Component> components(Container container, List<Component> into) {
		for (Component c : container.getComponents()) {
			into.add(c);
			if (c instanceof Container) {
				components((Container) c, into);
			}
		}
		return into;
	}
}
