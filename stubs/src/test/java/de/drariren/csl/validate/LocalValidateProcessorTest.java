package de.drariren.csl.validate;

import static de.drariren.csl.uom.validate.commons.MajorTotalResult.INDETERMINATE;
import static de.drariren.csl.uom.validate.commons.MajorTotalResult.TOTAL_FAILED;
import static de.drariren.csl.uom.validate.commons.MajorTotalResult.TOTAL_PASSED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.drariren.csl.inspect.fo.InspectionSheetPDF;
import de.drariren.csl.inspect.html.InspectionSheetHTMLAccordeon;
import de.drariren.csl.request.ValidationOptions;
import de.drariren.csl.request.ValidationRequest;
import de.drariren.csl.setup.validation.SetupException;
import de.drariren.csl.setup.validation.ValidationProcessorSetup;
import de.drariren.csl.sig_val_report.SignatureValidationReportOutput;
import de.drariren.csl.uom.docs.StreamDocument;
import de.drariren.csl.uom.core.impl.SimpleSignedData;
import de.drariren.csl.uom.output.OutputPlugin;
import de.drariren.csl.uom.validate.ValidateProcessor;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;
import de.drariren.gcf.csl.report.AllSignaturesCheck;
import de.drariren.gcf.csl.report.WholeDocumentSignedCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalValidateProcessorTest {
    private static final byte[] DATA = "Kaufvertrag über 100 EUR".getBytes(StandardCharsets.UTF_8);
    private static final String XML = "<vertrag><betrag>100</betrag></vertrag>";

    private static TestSigner pki;
    private static ValidateProcessor processor;

    @BeforeAll
    static void setUp(@TempDir java.io.File folder) throws Exception {
        pki = new TestSigner();
        processor = processor(pki.writeCa(folder).getPath());
    }

    private static ValidateProcessor processor(String trustAnchors) throws Exception {
        System.setProperty(ValidationProcessorSetup.TRUST_ANCHORS_PROPERTY, trustAnchors);
        try {
            ValidationProcessorSetup setup = new ValidationProcessorSetup();
            setup.setTempDataFolder(null).addASiCPlugin().addCAdESPlugin().addPAdESPlugin().addZipPlugin().addX509Plugin()
                    .addXAdESPlugin().addDeMailPlugin().addOSCIPlugin().addSMIMEPlugin().addTSPPlugin();
            return setup.buildValidationProcessor();
        } finally {
            System.clearProperty(ValidationProcessorSetup.TRUST_ANCHORS_PROPERTY);
        }
    }

    private static ValidateResponse validate(ValidateProcessor with, byte[] signature, byte[] content, Date at) throws Exception {
        ValidationRequest request = new ValidationRequest();
        StreamDocument signed = new StreamDocument("id", "file", new ByteArrayInputStream(signature), null);
        request.setSignedData(content == null ? new SimpleSignedData(signed)
                : new SimpleSignedData(new StreamDocument("id", "content", new ByteArrayInputStream(content), null), signed));
        ValidationOptions options = new ValidationOptions();
        options.setValidationDate(at);
        request.setOptions(options);
        return with.validate(request);
    }

    private static MajorTotalResult result(byte[] signature, byte[] content) throws Exception {
        return validate(processor, signature, content, null).getOverallResult(true).getMajor();
    }

    private static byte[] tamper(byte[] bytes, byte[] find, byte[] replace) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        String from = new String(find, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains(from));
        return text.replace(from, new String(replace, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void cmsEnvelopedIsValidUntilTampered() throws Exception {
        byte[] p7m = pki.cms(DATA, true, false);
        assertEquals(TOTAL_PASSED, result(p7m, null));
        assertEquals(TOTAL_FAILED, result(tamper(p7m, "100 EUR".getBytes(), "900 EUR".getBytes()), null));
    }

    @Test
    void cmsDetachedIsCheckedAgainstItsContent() throws Exception {
        byte[] p7s = pki.cms(DATA, false, false);
        assertEquals(TOTAL_PASSED, result(p7s, DATA));
        assertEquals(TOTAL_FAILED, result(p7s, "Kaufvertrag über 900 EUR".getBytes(StandardCharsets.UTF_8)));
        assertEquals(INDETERMINATE, result(p7s, null));
    }

    @Test
    void signatureTimestampMustMatchTheSignature() throws Exception {
        ObjectValidationResult signature = validate(processor, pki.cms(DATA, true, true), null, null)
                .getDocumentValidationResult().getChildren().get(0);
        ObjectValidationResult timestamp = signature.getChildren().get(0);
        assertEquals(ObjectValidationResult.Kind.TIMESTAMP, timestamp.getKind());
        assertEquals(TOTAL_PASSED, timestamp.getMajor());
        byte[] token = pki.timestamp(DATA).getEncoded();
        assertEquals(TOTAL_PASSED, result(token, DATA));
        assertEquals(TOTAL_FAILED, result(token, "other".getBytes()));
    }

    @Test
    void pdfSignatureAndWholeDocument() throws Exception {
        byte[] pdf = pki.pdf();
        ValidateResponse response = validate(processor, pdf, null, null);
        assertEquals(TOTAL_PASSED, response.getOverallResult(true).getMajor());
        WholeDocumentSignedCheck whole = new WholeDocumentSignedCheck();
        assertEquals(TOTAL_PASSED, whole.getInterpretedResult(response.getDocumentValidationResult()).getMajor());

        byte[] appended = Arrays.copyOf(pdf, pdf.length + 10);
        System.arraycopy("\n%update\n".getBytes(), 0, appended, pdf.length, 9);
        response = validate(processor, appended, null, null);
        assertEquals(TOTAL_PASSED, response.getOverallResult(true).getMajor());
        assertEquals(TOTAL_FAILED, whole.getInterpretedResult(response.getDocumentValidationResult()).getMajor());

        assertEquals(TOTAL_FAILED, result(tamper(pdf, "%PDF-1.4".getBytes(), "%PDF-1.5".getBytes()), null));
    }

    @Test
    void xmlEnvelopedAndDetached() throws Exception {
        byte[] enveloped = pki.xml(XML, null);
        assertEquals(TOTAL_PASSED, result(enveloped, null));
        assertEquals(TOTAL_FAILED, result(tamper(enveloped, ">100<".getBytes(), ">900<".getBytes()), null));
        byte[] detached = pki.xml(null, DATA);
        assertEquals(TOTAL_PASSED, result(detached, DATA));
        assertEquals(TOTAL_FAILED, result(detached, "other".getBytes()));
    }

    @Test
    void asicContainerIsValidatedUpToTheAllowedDepth() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("vertrag.txt"));
            zip.write(DATA);
            zip.putNextEntry(new ZipEntry("META-INF/signature.p7s"));
            zip.write(pki.cms(DATA, false, false));
        }
        ValidationRequest request = new ValidationRequest();
        request.setSignedData(new SimpleSignedData(new StreamDocument("id", "a.asics", new ByteArrayInputStream(bytes.toByteArray()), null)));
        ValidationOptions options = new ValidationOptions();
        request.setOptions(options);
        assertEquals(TOTAL_PASSED, processor.validate(request).getOverallResult(true).getMajor());
        options.setMaxRecursiveValidationStepsForIncludedFiles(0);
        request.setSignedData(new SimpleSignedData(new StreamDocument("id", "a.asics", new ByteArrayInputStream(bytes.toByteArray()), null)));
        assertNull(processor.validate(request).getOverallResult(true));
    }

    @Test
    void unsignedFileHasNoOverallResult() throws Exception {
        assertNull(validate(processor, DATA, null, null).getOverallResult(true));
        assertNull(validate(processor, XML.getBytes(), null, null).getOverallResult(true));
    }

    @Test
    void certificateIsCheckedAtTheChosenDate() throws Exception {
        byte[] cer = pki.signer.getEncoded();
        assertEquals(TOTAL_PASSED, validate(processor, cer, null, new Date()).getOverallResult(true).getMajor());
        ValidateResponse later = validate(processor, cer, null, new Date(System.currentTimeMillis() + 400L * 86_400_000L));
        assertEquals(TOTAL_FAILED, later.getOverallResult(true).getMajor());
        assertTrue(layout(new InspectionSheetHTMLAccordeon(Locale.ENGLISH), later).contains("not valid at"));
    }

    @Test
    void withoutTrustAnchorsTrustIsIndeterminate() throws Exception {
        assertThrows(SetupException.class, () -> processor("/nonexistent/anchor.cer"));
        ValidateProcessor untrusted = processor("");
        assertEquals(INDETERMINATE, validate(untrusted, pki.cms(DATA, true, false), null, null).getOverallResult(true).getMajor());
    }

    @Test
    void reportsNameSignerAndResult() throws Exception {
        ValidateResponse response = validate(processor, pki.cms(DATA, true, false), null, null);
        AllSignaturesCheck all = new AllSignaturesCheck();
        InspectionSheetHTMLAccordeon html = new InspectionSheetHTMLAccordeon(Locale.GERMAN);
        html.setResultInterpreter(List.of(all));
        html.setAdditionalSettings(Map.of("summary_inspection", true));
        String text = layout(html, response);
        assertTrue(text.contains(TestSigner.SIGNER) && text.contains("gültig") && text.contains("Alle Signaturen gültig"));
        assertEquals(TOTAL_PASSED, all.getMajorTotalResult());

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        new InspectionSheetPDF(Locale.ENGLISH).layout(response, pdf);
        try (PDDocument document = PDDocument.load(pdf.toByteArray())) {
            text = new PDFTextStripper().getText(document);
        }
        assertTrue(text.contains(TestSigner.SIGNER) && text.contains("Overall result: valid"));

        text = layout(new SignatureValidationReportOutput(), response);
        assertTrue(text.contains("CN=" + TestSigner.SIGNER) && text.contains("urn:etsi:019102:mainindication:total-passed"));
    }

    private static String layout(OutputPlugin output, ValidateResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        output.layout(response, out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
