/*
 * Drives the whole sign job as the wizard does: each test starts SignProcess through
 * ProcessTestSupport, sets the state of its steps for files, options, key and target folder, runs
 * it, and checks the written files with BouncyCastle and PDFBox. Keys come either from a PKCS#12
 * file made once for the class or from a virtual card set up by ProcessTestSupport.cardKey, whose
 * PIN prompts are answered through the virtualcard.pin property. Reported error codes collect in
 * ProcessTestSupport.REPORTED and can be reacted to through onReport; after each test the hook is
 * reset and the card removed, so no test inherits another's card or handler. Covered are the
 * output formats, re-signing, timestamps, target folders, visible PDF fields, PIN failures and the
 * guard on Run.
 */
package de.dalrefen.ecard.client.sign;

import static de.dalrefen.ecard.client.ProcessTestSupport.PIN;
import static de.dalrefen.ecard.client.ProcessTestSupport.REPORTED;
import static de.dalrefen.ecard.client.ProcessTestSupport.certificate;
import static de.dalrefen.ecard.client.ProcessTestSupport.keyStore;
import static de.dalrefen.ecard.client.ProcessTestSupport.run;
import static de.dalrefen.ecard.client.ProcessTestSupport.start;
import static de.dalrefen.ecard.client.ProcessTestSupport.step;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.keyprovider.CardKey;
import de.dalrefen.ecard.client.model.keyprovider.SoftwareKey;
import de.dalrefen.ecard.client.model.keyprovider.TerminalKey;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;
import de.dalrefen.ecard.client.sign.control.step.Options;
import de.dalrefen.ecard.client.sign.control.step.SelectFiles;
import de.dalrefen.ecard.client.sign.control.step.SelectKeys;
import de.dalrefen.ecard.client.sign.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.sign.gui.step.SelectFilesView;
import de.dalrefen.ecard.client.sign.model.formular.process.impl.SignFormular;
import de.drariren.csc.tsp.stub.LocalTimestampResponder;
import de.drariren.csl.remote.stub.LocalRemoteSignServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The sign job through the process ProcessFactory loads, as the wizard drives it after Run. */
@ExtendWith(ProcessTestSupport.class)
class SignProcessTest {

	/**
	 * Static, so the signer's key store is made once, while each test gets its own dir for sources
	 * and results.
	 */
	@TempDir
	static Path keys;
	@TempDir
	Path dir;
	private static File p12;
	private static X509Certificate cert;

	@BeforeAll
	static void erika() throws Exception {
		p12 = keyStore(keys.resolve("erika.p12").toFile(), "Erika Mustermann");
		cert = certificate(p12);
	}

	@AfterEach
	void noCard() throws InterruptedException {
		// Resets the report hook to a no-op before the card is removed, so a hook set by one test
		// cannot react in the next.
		ProcessTestSupport.onReport = code -> {
		};
		ProcessTestSupport.noCard();
	}

	/** The files, the options and the same-as-source target as the wizard's steps take them. */
	private static SignProcess prepare(SignatureType type, PDFSignatureType pdf, XMLSignatureType xml, File... files) {
		// prepare runs no step; it only sets each step's state, in the order the wizard shows
		// them.
		SignProcess process = start(SignProcess.PROCESS_NAME);
		SelectFiles select = step(process, StepName.selectfiles);
		for (File file : files) {
			// createProcessSignedFile is the same factory secondRunAddsSecondSignature uses to see
			// whether a signature already lies beside the file.
			select.addFile(SelectFilesView.createProcessSignedFile(file, (SignFormular) process.getProcessFormular()));
		}
		Options options = step(process, StepName.options);
		options.setSignatureType(type);
		options.setPDFSignatureType(pdf);
		options.setXMLSignatureType(xml);
		// Timestamps are off unless a test turns them on, so only
		// timestampTokenComesFromLocalResponder needs a responder; the next line makes results
		// land beside each source, which the result-name assertions rely on.
		options.createTimestamp(false);
		((SelectTargetDir) step(process, StepName.selecttargetfolder)).setTargetFolderTyp(TargetFolderType.sameAsSourceFolder);
		return process;
	}

	/** The PKCS#12 file chosen with LoadKeyStoreAction; its PIN was typed before (PIN cache). */
	private static void softwareKey(SignProcess process) {
		// The key object is not kept: runStaysDisabledWithoutFilesOrKey shows the key step stays
		// incomplete without this call, so the key reaches the select-keys step it is given.
		SoftwareKey key = new SoftwareKey(k -> {
		}, step(process, StepName.selectkeys), KeyUsage.SIGN, true);
		// A copy, so changes the key makes to its array cannot reach the shared PIN constant.
		key.setPinCache(PIN.clone());
		key.setFileToLoad(p12);
	}

	private File text() throws Exception {
		// Files.writeString returns the path it wrote, so the letter is made and returned in one
		// step.
		return Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile();
	}

	/**
	 * Exactly one result per run here; any other count or a state other than FINISHED fails before
	 * the result is used.
	 */
	private static WorkingResult finished(List<WorkingResult> results) {
		assertEquals(1, results.size());
		assertEquals(WorkingResult.Status.FINISHED, results.get(0).getCurrentState());
		return results.get(0);
	}

	/** Every signer verifies with its certificate; returns the signers. */
	private static Collection<SignerInformation> verify(CMSSignedData cms, X509Certificate signerCert) throws Exception {
		for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
			// The certificate is passed in, so a signature made by another key fails even when its
			// own certificate is embedded.
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCert)));
		}
		return cms.getSignerInfos().getSigners();
	}

	private static CMSSignedData detached(File source, File signature) throws Exception {
		// Detached: the source bytes are supplied as content beside the signature.
		return new CMSSignedData(new CMSProcessableByteArray(Files.readAllBytes(source.toPath())), Files.readAllBytes(signature.toPath()));
	}

	/**
	 * Each row gives source name, signature type, PDF mode, XML mode and expected result name.
	 * Text gets ".p7s" appended for both CMS types, while the PDF and XML rows are signed inline
	 * and get "_signed" before the extension.
	 */
	@ParameterizedTest
	@CsvSource({ "brief.txt, envelopedPKCS7, noPdfInline, noXmlInline, brief.txt.p7s",
			"brief.txt, detachedPKCS7, noPdfInline, noXmlInline, brief.txt.p7s",
			"vertrag.pdf, detachedPKCS7, pdfInline, noXmlInline, vertrag_signed.pdf",
			"daten.xml, detachedPKCS7, noPdfInline, xmlInline, daten_signed.xml" })
	void signsInEachFormat(String name, SignatureType type, PDFSignatureType pdf, XMLSignatureType xml, String resultName)
			throws Exception {
		File source = dir.resolve(name).toFile();
		// PDFs are built with PDFBox; other sources get a small XML document when the name ends in
		// .xml, plain text otherwise.
		if (name.endsWith(".pdf")) {
			pdf(source);
		} else {
			Files.writeString(source.toPath(), name.endsWith(".xml") ? "<daten>Hallo</daten>\n" : "Sehr geehrte Damen und Herren");
		}
		SignProcess process = prepare(type, pdf, xml, source);
		softwareKey(process);
		File result = finished(run(process)).getResult().get(0);
		// The result must lie in dir, because prepare chose the same-as-source target.
		assertEquals(dir.resolve(resultName).toFile(), result);
		// The check follows the output: one PDF signature over the unchanged source, a valid XML
		// signature, enveloped content inside the CMS, or else a detached signature verified
		// against the source.
		if (resultName.endsWith(".pdf")) {
			assertEquals(1, verifyPdf(source, result));
		} else if (resultName.endsWith(".xml")) {
			ProcessTestSupport.assertXmlSignatureValid(result, cert.getPublicKey(), dir);
		} else if (type == SignatureType.envelopedPKCS7) {
			CMSSignedData cms = new CMSSignedData(Files.readAllBytes(result.toPath()));
			assertEquals(1, verify(cms, cert).size());
			assertArrayEquals(Files.readAllBytes(source.toPath()), (byte[]) cms.getSignedContent().getContent());
		} else {
			assertEquals(1, verify(detached(source, result), cert).size());
		}
	}

	@Test
	void secondRunAddsSecondSignature() throws Exception {
		File text = text();
		SignProcess process = prepare(SignatureType.detachedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text);
		softwareKey(process);
		File signature = finished(run(process)).getResult().get(0);
		// the file view finds the signature beside the file and asks whether to sign it again: yes
		process = prepare(SignatureType.detachedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text);
		softwareKey(process);
		// The second run writes into the same .p7s rather than a new file; it then holds two
		// signers that both verify over the text.
		assertEquals(signature, finished(run(process)).getResult().get(0));
		assertEquals(2, verify(detached(text, signature), cert).size());
		// an enveloped signature beside its content is not offered for signing again
		File letter = Files.writeString(dir.resolve("anlage.txt"), "Anlage").toFile();
		process = prepare(SignatureType.envelopedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, letter);
		softwareKey(process);
		finished(run(process));
		ProcessSignedFile entry = SelectFilesView.createProcessSignedFile(letter, (SignFormular) process.getProcessFormular());
		// Unlike the detached case above, the enveloped .p7s beside anlage.txt gives the source no
		// detached file and no multiple-signature flag.
		assertNull(entry.getDetachedFile());
		assertFalse(entry.multipleCmsSignatures);
	}

	@Test
	void timestampTokenComesFromLocalResponder() throws Exception {
		// A plain PKCS#12 store of the same key, opened with the PIN, backs the local sign-in
		// server.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (java.io.InputStream in = Files.newInputStream(p12.toPath())) {
			store.load(in, PIN);
		}
		// Both local servers are closed by try-with-resources when the test ends, also when an
		// assertion fails.
		try (LocalTimestampResponder tsa = new LocalTimestampResponder(0);
				LocalRemoteSignServer signIn = new LocalRemoteSignServer(0, store, PIN, Map.of("erika", "geheim"))) {
			File text = text();
			SignProcess process = prepare(SignatureType.detachedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text);
			((Options) step(process, StepName.options)).createTimestamp(true);
			SignConfig config = process.getConfig();
			// The user and password set on the auth service below must match the user map given to
			// the sign-in server.
			config.setAuthService(signIn.getUrl(), "signer", "signer", "geheim");
			// entered earlier in the sign-in dialog
			config.getAuthService().setUsername("erika");
			config.getAuthService().setPassword("geheim");
			// The timestamp service gets the responder's URL and its default policy.
			config.setTimestampService(tsa.getUrl().toString(), LocalTimestampResponder.DEFAULT_POLICY);
			softwareKey(process);
			SignerInformation signer = verify(detached(text, finished(run(process)).getResult().get(0)), cert).iterator().next();
			TimeStampToken token = new TimeStampToken(new CMSSignedData(signer.getUnsignedAttributes()
					.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
			// The token must verify with the local responder's certificate, proving it came from
			// there, and its imprint must be SHA-256 of the signer's signature value.
			assertTrue(token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().build(tsa.getCertificate())));
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getSignature()),
					token.getTimeStampInfo().getMessageImprintDigest());
		}
	}

	@Test
	void signsIntoChosenFolderWithLocalCopyAndDeletesSource() throws Exception {
		File text = text();
		File target = Files.createDirectory(dir.resolve("ausgang")).toFile();
		File copy = Files.createDirectory(dir.resolve("kopie")).toFile();
		SignProcess process = prepare(SignatureType.envelopedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text);
		SelectTargetDir targetStep = step(process, StepName.selecttargetfolder);
		// oneSpecial writes into the chosen folder; a byte-for-byte copy also goes to the local
		// copy folder.
		targetStep.setTargetFolderTyp(TargetFolderType.oneSpecial);
		targetStep.setTargetFolder(target.getPath());
		targetStep.setLocalCopyFolder(copy.getPath());
		// Deleting the source after signing is why the content is read before the run.
		process.getConfig().useDeleteSource(true);
		softwareKey(process);
		byte[] content = Files.readAllBytes(text.toPath());
		File result = finished(run(process)).getResult().get(0);
		// The result name is the source name plus ".p7s", now inside the chosen folder rather than
		// beside the source.
		assertEquals(new File(target, "brief.txt.p7s"), result);
		assertArrayEquals(Files.readAllBytes(result.toPath()), Files.readAllBytes(copy.toPath().resolve("brief.txt.p7s")));
		assertFalse(text.exists());
		// The enveloped result still holds the deleted source's bytes.
		assertArrayEquals(content, (byte[]) new CMSSignedData(Files.readAllBytes(result.toPath())).getSignedContent().getContent());
	}

	@Test
	void visiblePdfSignatureGetsNewFieldOnPage() throws Exception {
		File source = dir.resolve("vertrag.pdf").toFile();
		pdf(source);
		SignProcess process = prepare(SignatureType.detachedPKCS7, PDFSignatureType.pdfInline, XMLSignatureType.noXmlInline, source);
		// the visual PDF settings: a visible signature, in a new field when the PDF has none
		process.getConfig().setUseDynamicPdfSignatureExtention(true);
		process.getConfig().setCreateSignatureField(true);
		softwareKey(process);
		File result = finished(run(process)).getResult().get(0);
		assertEquals(1, verifyPdf(source, result));
		try (PDDocument pdf = PDDocument.load(result)) {
			PDAnnotationWidget widget = pdf.getSignatureFields().get(0).getWidgets().get(0);
			// A visible field has positive width and height, lies on the first page and has a
			// non-empty appearance stream.
			assertTrue(widget.getRectangle().getWidth() > 0 && widget.getRectangle().getHeight() > 0);
			assertEquals(pdf.getPage(0), widget.getPage());
			assertTrue(widget.getNormalAppearanceStream().getContentStream().getLength() > 0);
		}
	}

	/** The card in the virtual reader, chosen as the key view does. */
	private File cardKey(SignProcess process, String pin) throws Exception {
		// A second PKCS#12 file with its own holder becomes the card; card-signed results verify
		// with its certificate, not the class certificate.
		File card = keyStore(dir.resolve("karte.p12").toFile(), "Karte Mustermann");
		((SelectKeys) step(process, StepName.selectkeys)).addKeyProviderToUse(ProcessTestSupport.cardKey(card, KeyUsage.SIGN, pin));
		// Clears reports made during setup, so assertions count only those from the run.
		REPORTED.clear();
		return card;
	}

	@Test
	void readerButtonTakesTheCardThenTheChosenAliasIsStored() throws Exception {
		SignProcess process = prepare(SignatureType.envelopedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text());
		SelectKeys keys = step(process, StepName.selectkeys);
		CardKey card = (CardKey) ProcessTestSupport.cardKey(keyStore(dir.resolve("karte.p12").toFile(), "Karte Mustermann"), KeyUsage.SIGN, "1234");
		// the key view's storage "signature card", telling the step which provider was chosen
		TerminalKey reader = new TerminalKey(null, keys::setSelectedKeyProvider, keys, KeyUsage.SIGN);
		// Up to about five seconds for the reader to appear in the new TerminalKey.
		for (int i = 0; i < 50 && reader.getTerminalEntries().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// the person presses the reader's button, then the alias button
		reader.getIFDCurvedToggleIconButton().get(0).doClick();
		// After the alias is chosen, the stored card provider must equal the serial number of the
		// card's selected alias.
		keys.setSelectedAlias(keys.getSelectedKeyProvider(), card.getSelectedAlias());
		assertEquals(card.getSerialnumberForselectedAlias(), keys.getFromConfigCardProvider());
	}

	@Test
	void cardKeySignsAfterWrongPinIsAskedAgain() throws Exception {
		File text = text();
		SignProcess process = prepare(SignatureType.envelopedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text);
		// The card starts with PIN 0000, so the first attempt reports INVALID_PIN.
		File card = cardKey(process, "0000");
		// the person reads "wrong PIN" and types the right one at the next prompt
		ProcessTestSupport.onReport = code -> {
			if (code == ErrorCode.INVALID_PIN) {
				System.setProperty("virtualcard.pin", "1234");
			}
		};
		File result = finished(run(process)).getResult().get(0);
		// Exactly one report, INVALID_PIN: the retry succeeds and nothing else is reported.
		assertEquals(List.of(ErrorCode.INVALID_PIN), REPORTED);
		verify(new CMSSignedData(Files.readAllBytes(result.toPath())), certificate(card));
	}

	@Test
	void cancelledCardPinAborts() throws Exception {
		File text = text();
		SignProcess process = prepare(SignatureType.envelopedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text);
		// An empty PIN is expected to act as a cancelled prompt: the run aborts, PIN_INPUT_CANCEL
		// is reported and no .p7s is written.
		cardKey(process, "");
		List<WorkingResult> results = run(process);
		assertEquals(WorkingResult.Status.ABORTED, results.get(0).getCurrentState());
		assertTrue(REPORTED.contains(ErrorCode.PIN_INPUT_CANCEL));
		assertFalse(dir.resolve("brief.txt.p7s").toFile().exists());
	}

	@Test
	void blockedCardPinMarksFileErrorAndAbortsTheRest() throws Exception {
		File text = text();
		File other = Files.writeString(dir.resolve("anlage.txt"), "Anlage").toFile();
		SignProcess process = prepare(SignatureType.envelopedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text, other);
		// the person types the wrong PIN at every prompt until the card blocks it
		cardKey(process, "0000");
		List<WorkingResult> results = run(process);
		// The first file ends in ERROR and the second is ABORTED rather than tried.
		assertEquals(WorkingResult.Status.ERROR, results.get(0).getCurrentState());
		assertEquals(WorkingResult.Status.ABORTED, results.get(1).getCurrentState());
		// the blocked card is not tried again for the second file
		assertEquals(1, REPORTED.stream().filter(ErrorCode.TOO_MANY_WRONG_PINS::equals).count());
		// No output is written for the second file.
		assertFalse(dir.resolve("anlage.txt.p7s").toFile().exists());
	}

	@Test
	void runStaysDisabledWithoutFilesOrKey() throws Exception {
		SignProcess process = prepare(SignatureType.detachedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline);
		softwareKey(process);
		// Without files Run stays off, and the process details must include the file step's
		// incomplete text.
		assertFalse(process.canProcess());
		assertTrue(process.getCompleteDetails().contains(((Step) step(process, StepName.selectfiles)).getInCompleteDetails()));

		process = prepare(SignatureType.detachedPKCS7, PDFSignatureType.noPdfInline, XMLSignatureType.noXmlInline, text());
		// With a file but no key, the key step's incomplete text must appear instead.
		assertFalse(process.canProcess());
		assertTrue(process.getCompleteDetails().contains(((Step) step(process, StepName.selectkeys)).getInCompleteDetails()));
	}

	private static void pdf(File file) throws Exception {
		try (PDDocument pdf = new PDDocument()) {
			// new PDPage() uses the Letter size, unlike the A4 pages in SignFunctionPDFTest; one
			// line of text gives the page real content.
			PDPage page = new PDPage();
			pdf.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
				text.beginText();
				text.setFont(PDType1Font.HELVETICA, 12);
				text.newLineAtOffset(72, 700);
				text.showText("Vertrag");
				text.endText();
			}
			pdf.save(file);
		}
	}

	/** Each PDF signature verifies over its byte range, and the signed PDF keeps the source as its first revision. */
	private static int verifyPdf(File source, File signed) throws Exception {
		byte[] bytes = Files.readAllBytes(signed.toPath());
		byte[] original = Files.readAllBytes(source.toPath());
		// Arrays.copyOf cuts the signed file to the source length; equality means signing only
		// appended after the original bytes.
		assertArrayEquals(original, java.util.Arrays.copyOf(bytes, original.length));
		try (PDDocument pdf = PDDocument.load(bytes)) {
			List<PDSignature> signatures = pdf.getSignatureDictionaries();
			for (PDSignature signature : signatures) {
				// getSignedContent gives the bytes in the signature's byte range; every signature
				// must verify with the class certificate, so only software-key PDFs pass here.
				CMSProcessable content = new CMSProcessableByteArray(signature.getSignedContent(bytes));
				verify(new CMSSignedData(content, signature.getContents(bytes)), cert);
			}
			return signatures.size();
		}
	}
}
