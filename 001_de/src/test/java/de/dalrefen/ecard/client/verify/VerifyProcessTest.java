/*
 * Runs the verify process end to end on five input files and checks each file's outcome. A
 * self-signed EC certificate is generated and used to sign one text as detached and as enveloped
 * CMS, and one enveloped copy is corrupted. An unsigned file and the certificate file itself are
 * added as well. The certificate is set as trust anchor through a JVM-wide system property, and
 * the relay server is set both in the process config and on the SignerValidationProcessor. The
 * files go into the selectfiles step and the report folder into the options step, then the process
 * runs while a Swing timer closes any validation time dialog. Results come back in input order and
 * are checked for state, file status, error code and report content.
 */
package de.dalrefen.ecard.client.verify;

import static de.dalrefen.ecard.client.ProcessTestSupport.run;
import static de.dalrefen.ecard.client.ProcessTestSupport.start;
import static de.dalrefen.ecard.client.ProcessTestSupport.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.WorkingResult.Status;
import de.dalrefen.ecard.client.gui.dialog.VerifyTimeDialog;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.PropertyHashedFile;
import de.dalrefen.ecard.client.model.PropertyHashedFile.HashedFileStatus;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyProcess;
import de.dalrefen.ecard.client.verify.control.step.Options;
import de.dalrefen.ecard.client.verify.control.step.SelectFiles;
import de.dalrefen.ecard.client.verify.model.formular.process.VerifyProcessFormular;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.server.CertificateValidationServer;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.Timer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The verify job through the process ProcessFactory loads: a report per file and each file's state. */
@ExtendWith(ProcessTestSupport.class)
class VerifyProcessTest {

	@TempDir
	Path dir;

	@AfterAll
	static void noTrustAnchors() {
		// The system property holds for the whole JVM, so it is cleared to keep it from other test
		// classes.
		System.clearProperty("csl.trustanchors");
	}

	@Test
	void verifiesSignedFilesWritesReportsAndShowsEachState() throws Exception {
		KeyPair key = KeyPairGenerator.getInstance("EC").generateKeyPair();
		X500Name name = new X500Name("CN=Erika Mustermann");
		// Issuer and subject are the same name and the certificate is signed with its own key, so
		// it is self-signed. It is valid from one minute ago to 86,400,000 ms, that is 24 hours,
		// ahead.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L),
				name, key.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(key.getPrivate())));
		byte[] content = "Kaufvertrag".getBytes(StandardCharsets.UTF_8);
		File contentFile = Files.write(dir.resolve("vertrag.txt"), content).toFile();
		// Detached signature: the content is left out of the CMS and is paired with vertrag.txt
		// below.
		File detached = Files.write(dir.resolve("vertrag.txt.p7s"), cms(content, false, key, cert)).toFile();
		File enveloped = Files.write(dir.resolve("brief.txt.p7m"), cms(content, true, key, cert)).toFile();
		byte[] tampered = cms(content, true, key, cert);
		// ISO-8859-1 maps each byte to one char, so the string index is the byte index of the
		// embedded text. XOR 1 turns 'K' (0x4B) into 'J' (0x4A), and the signature no longer
		// matches.
		tampered[new String(tampered, StandardCharsets.ISO_8859_1).indexOf("Kaufvertrag")] ^= 1;
		File broken = Files.write(dir.resolve("falsch.txt.p7m"), tampered).toFile();
		File unsigned = Files.writeString(dir.resolve("notiz.txt"), "ohne Signatur").toFile();
		File certificate = Files.write(dir.resolve("erika.cer"), cert.getEncoded()).toFile();
		File reports = Files.createDirectories(dir.resolve("berichte")).toFile();
		// the signer's certificate is the trust anchor; the relay settings as the verify options store them
		System.setProperty("csl.trustanchors", Files.write(dir.resolve("anker.cer"), cert.getEncoded()).toString());
		VerifyProcess process = start(VerifyProcess.PROCESS_NAME);
		CertificateValidationServer server = process.getConfig().getCertificateValidationServer();
		// The .invalid top-level domain is reserved and never resolves.
		server.setUrl("https://relay.invalid/");
		server.setDefaultCertificateBase64(Base64.getEncoder().encodeToString(cert.getEncoded()));
		// The processor returned by resetInstance is given the same server as the process config.
		SignerValidationProcessor.resetInstance().setServer(server);

		SelectFiles select = step(process, StepName.selectfiles);
		ProcessSignedFile withContent = new ProcessSignedFile(detached);
		withContent.setDetachedFile(contentFile);
		select.addFile(withContent);
		for (File file : List.of(certificate, enveloped, broken, unsigned)) {
			select.addFile(new ProcessSignedFile(file));
		}
		Options options = step(process, StepName.options);
		options.setVerifyReportTargetFolderType(TargetFolderType.oneSpecial);
		options.setVerifyReportTargetDir(reports.getPath());
		// With a URL and a default certificate set, the relay settings on the form are expected to
		// count as valid.
		assertTrue(VerifyFunction.relaySettingIsValid((VerifyProcessFormular) select.getForm()));

		// the person closes the validation time dialog the certificate asks for
		Timer closer = new Timer(200, e -> Stream.of(Window.getWindows()).filter(w -> w instanceof VerifyTimeDialog && w.isShowing())
				.forEach(w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING))));
		// Every 200 ms on the event thread, any showing VerifyTimeDialog gets a WINDOW_CLOSING
		// event.
		closer.start();
		List<WorkingResult> results = new ArrayList<>(run(process));
		closer.stop();
		// The order is detached, certificate, enveloped, tampered, unsigned, and only the
		// certificate, whose dialog was closed, is ABORTED.
		assertEquals(List.of(Status.FINISHED, Status.ABORTED, Status.FINISHED, Status.FINISHED, Status.FINISHED),
				results.stream().map(WorkingResult::getCurrentState).toList());
		// Removing the certificate's result leaves detached, enveloped, tampered and unsigned,
		// matching GREEN, GREEN, RED and YELLOW.
		assertTrue(results.remove(1).getResult().isEmpty());
		assertEquals(List.of(HashedFileStatus.GREEN, HashedFileStatus.GREEN, HashedFileStatus.RED, HashedFileStatus.YELLOW),
				results.stream().map(r -> ((PropertyHashedFile) r.getResult().get(0)).getHashedFileStatus()).toList());
		// Index 0 is the detached signature and index 3 is now the unsigned note.
		assertEquals(ErrorCode.OK, results.get(0).getErrorObject().getErrorCode());
		assertEquals(ErrorCode.UNKNOWN, results.get(3).getErrorObject().getErrorCode());
		// The report is named after the input file plus ".html" and is written to the folder set
		// for oneSpecial.
		assertTrue(Files.readString(new File(reports, "vertrag.txt.p7s.html").toPath()).contains("Erika Mustermann"));
	}

	private static byte[] cms(byte[] content, boolean encapsulate, KeyPair key, X509Certificate cert) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(key.getPrivate()), cert));
		generator.addCertificates(new JcaCertStore(List.of(cert)));
		// With encapsulate false the content is only hashed and signed, not embedded. The signer's
		// certificate is always included.
		return generator.generate(new CMSProcessableByteArray(content), encapsulate).getEncoded();
	}
}
