/*
 * Signs a generated two-page A4 PDF through SignFunction.signPDF with a PKCS#12 key and checks
 * each result with PDFBox and BouncyCastle: the one CMS signature must cover the file to its end
 * and verify against its own certificate. One test signs invisibly with reason and location,
 * another stores a signature-field template, reads it back and places a visible field on the
 * turned last page, and a third checks that encrypted PDFs are recognised. The key store, the
 * source PDF and the config-folder property are set up once and shared by all tests.
 */
package de.dalrefen.ecard.client.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf.PdfUtils;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTypEnum;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplate;
import de.drariren.csl.pdf.sign.impl.PDFSignOptionsImpl;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.Page;
import de.drariren.csl.uom.res.impl.PrivateKeyResourceImpl;
import de.drariren.csl.uom.sign.impl.SignOptionsBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PDF signing through SignFunction with a PKCS#12 key, checked with PDFBox and BouncyCastle. */
class SignFunctionPDFTest {

	/**
	 * PDF user space has 72 points per inch and an inch is 2.54 cm, so this is points per
	 * centimetre, about 28.35; it turns template sizes given in cm into page coordinates.
	 */
	private static final float CM = 72f / 2.54f;

	@TempDir
	static Path dir;
	private static KeyStore p12;
	private static File pdf;

	@BeforeAll
	static void keyAndPdf() throws Exception {
		// Set only when absent, so a config folder given to the JVM is kept.
		if (System.getProperty("BoreumConfigFolder") == null) {
			System.setProperty("BoreumConfigFolder", dir.toString());
		}
		File file = ProcessTestSupport.keyStore(dir.resolve("key.p12").toFile(), "Erika Mustermann");
		// Opened through Config's security provider with password 1234; options() wraps this store
		// as the signing key.
		p12 = KeyStore.getInstance("PKCS12", Config.getSecurityProvider());
		try (FileInputStream in = new FileInputStream(file)) {
			p12.load(in, "1234".toCharArray());
		}
		// two pages, the second turned by 90 degrees
		pdf = dir.resolve("Vertrag.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.A4));
			PDPage turned = new PDPage(PDRectangle.A4);
			// setRotation only sets the page's rotation entry; the media box stays A4 portrait,
			// which is why the visible-field test expects swapped coordinates.
			turned.setRotation(90);
			doc.addPage(turned);
			doc.save(pdf);
		}
	}

	/** Options as the sign step builds them. */
	private static SignOptionsBuilder options() throws Exception {
		// Reuses SignFunctionTest.options without a timestamp, so both classes sign with the same
		// signer settings.
		return SignFunctionTest.options(PrivateKeyResourceImpl.fromKeyStore("alias", p12, "key"), false);
	}

	/** The only signature covers the whole file and verifies; returns it. */
	private static PDSignature verify(PDDocument doc, byte[] signed) throws Exception {
		// The newest signature dictionary; each test here writes just one.
		PDSignature sig = doc.getLastSignatureDictionary();
		// The byte range is start1, length1, start2, length2; start2 + length2 equal to the file
		// length means the signed ranges reach the last byte, with nothing appended after the
		// signature.
		assertEquals(signed.length, sig.getByteRange()[2] + sig.getByteRange()[3]);
		// getSignedContent returns the bytes of both ranges and getContents the CMS blob from the
		// gap between them, together a detached CMS structure.
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(signed)), sig.getContents(signed));
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		// The signer's certificate is found inside the CMS by its signer ID; if none matches,
		// next() throws and the test fails.
		X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
		return sig;
	}

	@Test
	void invisibleSignatureWithReasonAndLocation() throws Exception {
		PDFSignOptionsImpl pdfOptions = new PDFSignOptionsImpl();
		pdfOptions.setSignerReason("Genehmigt");
		pdfOptions.setSignerLocation("Köln");
		File signed = SignFunction.getInstance().signPDF(dir.toFile(), pdf, "Vertrag_signed.pdf", pdfOptions, options());
		byte[] bytes = Files.readAllBytes(signed.toPath());
		try (PDDocument doc = PDDocument.load(bytes)) {
			PDSignature sig = verify(doc, bytes);
			assertEquals("Genehmigt", sig.getReason());
			assertEquals("Köln", sig.getLocation());
			// An invisible signature still gets a widget, but with a rectangle of zero width.
			assertEquals(0f, doc.getSignatureFields().get(0).getWidgets().get(0).getRectangle().getWidth());
		}
	}

	/** A stored template places text and image on the last page; the page is turned, so the field is turned too. */
	@Test
	void visibleFieldAtTheTemplatePosition() throws Exception {
		File image = dir.resolve("bild.png").toFile();
		// A 30 × 20 PNG, all black from the empty buffer, that gives the appearance an image to
		// draw.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", image);
		SignConfig config = new SignConfig();
		config.setPdfSignatureExtentionVisualisationTyp(PDFVisualisationTypEnum.BOTH);
		config.setPdfSignatureExtentionImageFile(image.toURI().toString());
		// Page -1 is expected to select the last page, here the turned second one; the position is
		// given as fractions of the shown page, 0.1 across and 0.5 down, and the size in cm, 5
		// wide and 2 high.
		config.setPdfSignatureExtentionPage(-1);
		config.setPdfSignatureExtentionPositionX(.1);
		config.setPdfSignatureExtentionPositionY(.5);
		config.setPdfSignatureExtentionVisualWidth(5);
		config.setPdfSignatureExtentionVisualHeight(2);
		config.setCreateSignatureField(true);
		// The template is stored to a file and read by a second instance, so what is signed below
		// is what survives the file round trip.
		SignatureFieldTemplate stored = new SignatureFieldTemplate(dir.toFile(), "Feld.signpdf_tmpl");
		stored.fillTemplateFromSignConfig(config);
		stored.store();
		SignatureFieldTemplate template = new SignatureFieldTemplate(dir.toFile(), "Feld.signpdf_tmpl");
		template.load();
		assertTrue(template.useSignatureField() && template.createSignatureField());

		// as the sign step does for a new field
		PDFSignOptionsImpl pdfOptions = new PDFSignOptionsImpl();
		pdfOptions.setVisualSignatureDetails(template.getPDFOptions());
		try (PDFMetaData meta = new PDFMetaData(new ByteArrayInputStream(Files.readAllBytes(pdf.toPath())))) {
			List<Page> pages = meta.getPages();
			// PdfUtils.transform is given the metadata of the last page, the rotated one, and
			// returns the options the signer then uses.
			pdfOptions = PdfUtils.transform(pdfOptions, pages.get(pages.size() - 1));
		}
		File signed = SignFunction.getInstance().signPDF(dir.toFile(), pdf, "Vertrag_signed.pdf", pdfOptions, options());
		byte[] bytes = Files.readAllBytes(signed.toPath());
		try (PDDocument doc = PDDocument.load(bytes)) {
			verify(doc, bytes);
			PDAnnotationWidget widget = doc.getSignatureFields().get(0).getWidgets().get(0);
			// Index 1 is the second, turned page.
			assertEquals(1, PDFMetaData.pageIndex(doc, widget));
			// shown turned: left edge at 10 % of the shown width (the page height), top edge at half the shown height
			PDRectangle r = widget.getRectangle();
			// A4 is about 595.28 × 841.89 pt. Shown turned, the width is the page height, so 10 %
			// across gives lower-left y = 841.89 × 0.1 ≈ 84.19 and half the shown height gives
			// lower-left x = 595.28 × 0.5 ≈ 297.64; the 5 cm × 2 cm field becomes 2 cm wide and 5
			// cm high in page space, about 56.69 × 141.73 pt.
			float[] expected = { PDRectangle.A4.getWidth() * .5f, PDRectangle.A4.getHeight() * .1f, 2 * CM, 5 * CM };
			float[] actual = { r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight() };
			for (int i = 0; i < 4; i++) {
				// A tolerance of 0.01 pt absorbs float rounding in the transform.
				assertEquals(expected[i], actual[i], .01f);
			}
			// An image XObject and a font in the appearance resources show that both image and
			// text were drawn, as BOTH asks.
			assertTrue(widget.getNormalAppearanceStream().getResources().getXObjectNames().iterator().hasNext());
			assertTrue(widget.getNormalAppearanceStream().getResources().getFontNames().iterator().hasNext());
		}
	}

	@Test
	void encryptedPdfIsRecognised() throws Exception {
		File encrypted = dir.resolve("geschuetzt.pdf").toFile();
		try (PDDocument doc = PDDocument.load(pdf)) {
			// Owner password "owner" with an empty user password: the copy opens without a
			// password but is still encrypted.
			doc.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
			doc.save(encrypted);
		}
		// Utils.isEncrypted must tell the protected copy apart from the plain source.
		assertTrue(Utils.isEncrypted(encrypted));
		assertFalse(Utils.isEncrypted(pdf));
	}
}
