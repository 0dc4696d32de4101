package de.drariren.csl.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.drariren.csl.pdf.sign.PDFSignMessageCode;
import de.drariren.csl.pdf.sign.PDFSigningPrepareException;
import de.drariren.csl.pdf.sign.PDFVisualSignatureDetails;
import de.drariren.csl.pdf.sign.impl.PDFSignOptionsImpl;
import de.drariren.csl.pdf.sign.impl.pdfbox.PDFSignPluginImpl;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;
import de.drariren.csl.uom.core.SignatureRequest;
import de.drariren.csl.uom.core.SignedDataResponseImpl;
import de.drariren.csl.uom.core.impl.DataToBeSignedImpl;
import de.drariren.csl.uom.docs.StreamDocument;
import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;
import de.drariren.csl.uom.res.impl.PrivateKeyResourceImpl;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignatureType;
import de.drariren.csl.uom.sign.impl.SignOptionsBuilder;
import de.drariren.csl.uom.sign.impl.SignerInfoBuilder;
import de.drariren.csl.uom.sign.props.SigningCertificate;

/** PDF signatures made by the plugin (invisible, then visible in an added field), checked with PDFBox and BouncyCastle. */
class PDFSignPluginImplTest {
    private static PrivateKeyResourceImpl key;

    @BeforeAll
    static void pkcs12Key() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=Erika Mustermann");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("key", pair.getPrivate(), "1234".toCharArray(), new X509Certificate[] { cert });
        ByteArrayOutputStream p12 = new ByteArrayOutputStream();
        store.store(p12, "1234".toCharArray());
        KeyStore loaded = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        loaded.load(new ByteArrayInputStream(p12.toByteArray()), "1234".toCharArray());
        key = PrivateKeyResourceImpl.fromKeyStore("key", loaded, "key");
    }

    /** A two-page A4 PDF. */
    static byte[] pdf() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.addPage(new PDPage(PDRectangle.A4));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static SignOptions options() {
        SignerInfoBuilder sib = new SignerInfoBuilder();
        sib.setSignatureAlgorithmURI(XMLOIDJCEAlgorithmMapper.getMapper().mapJCEAlgorithmXML("SHA256withRSA"));
        sib.setKey(key);
        SigningCertificate sc = new SigningCertificate();
        sc.addCertificate(key.getCertificate().certificate());
        sib.addSignedProperty(sc);
        SignOptionsBuilder sob = new SignOptionsBuilder();
        sob.setInputDocumentFormatClasses(Set.of(StreamDocument.class));
        sob.setSignatureType(SignatureType.ENVELOPED);
        sob.addSignerInfo(sib.build());
        return sob.build();
    }

    private static byte[] sign(byte[] pdf, SignOptions options) throws Exception {
        SignedDataResponseImpl response = (SignedDataResponseImpl) new PDFSignPluginImpl().sign(new SignatureRequest(options,
                DataToBeSignedImpl.getList(new de.drariren.csl.uom.Document[] {
                        new StreamDocument("id", "a.pdf", new ByteArrayInputStream(pdf), "application/pdf") })), null);
        try (InputStream in = response.getSignedData().getSignature().getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The last signature covers the whole file and verifies; returns its field. */
    static PDSignatureField verifyLast(PDDocument doc, byte[] signed) throws Exception {
        PDSignatureField field = doc.getSignatureFields().get(doc.getSignatureFields().size() - 1);
        PDSignature sig = field.getSignature();
        int[] range = sig.getByteRange();
        assertEquals(0, range[0]);
        assertEquals(signed.length, range[2] + range[3]);
        assertEquals(PDSignature.SUBFILTER_ETSI_CADES_DETACHED.getName(), sig.getSubFilter());
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(signed)), sig.getContents(signed));
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
        return field;
    }

    /** A field added through the metadata comes back at its place and is then signed; the first signature stays valid. */
    @Test
    void addedEmptyFieldIsSignedAfterAnInvisibleSignature() throws Exception {
        byte[] first = sign(pdf(), options());
        ByteArrayOutputStream withField = new ByteArrayOutputStream();
        try (PDFMetaData meta = new PDFMetaData(new ByteArrayInputStream(first))) {
            SignatureField sf = new SignatureField(50, 70, 150, 40);
            sf.setPageNo(2);
            sf.setFieldName("Unterschrift");
            meta.addSignatureField(sf);
            SignatureField back = meta.getPages().get(1).getSignatureFields().get(0);
            assertEquals(List.of(50f, 70f, 150f, 40f, true), List.of(back.getX(), back.getY(), back.getWidth(), back.getHeight(),
                    back.isUsableForSigning()));
            meta.saveFile(withField);
        }
        PDFSignOptionsImpl pdf = new PDFSignOptionsImpl();
        pdf.setVisualSignatureDetails(new PDFVisualSignatureDetails());
        pdf.setSignatureFieldName("Unterschrift");
        byte[] signed = sign(withField.toByteArray(), pdf.merge(options()));
        try (PDDocument doc = PDDocument.load(signed)) {
            PDSignatureField field = verifyLast(doc, signed);
            assertEquals("Unterschrift", field.getFullyQualifiedName());
            assertEquals(1, PDFMetaData.pageIndex(doc, field.getWidgets().get(0)));
            assertEquals(PDRectangle.A4.getHeight() - 110, field.getWidgets().get(0).getRectangle().getLowerLeftY(), .01f);
            assertTrue(field.getWidgets().get(0).getNormalAppearanceStream().getResources().getFontNames().iterator().hasNext());
            PDSignature firstSig = doc.getSignatureDictionaries().get(0);
            assertEquals(first.length, firstSig.getByteRange()[2] + firstSig.getByteRange()[3]);
            assertTrue(new CMSSignedData(new CMSProcessableByteArray(firstSig.getSignedContent(signed)), firstSig.getContents(signed))
                    .getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder()
                            .build(key.getCertificate().certificate())));
        }
        PDFSigningPrepareException e = assertThrows(PDFSigningPrepareException.class, () -> sign(signed, pdf.merge(options())));
        assertEquals(PDFSignMessageCode.PDF_SIGNATURE_FIELD_NOT_USABLE, e.getMessageCode());
    }

    @Test
    void fixedFontSizeTooBigForTheField() {
        PDFVisualSignatureDetails details = new PDFVisualSignatureDetails();
        details.setPositionX(10);
        details.setPositionY(10);
        details.setSignatureWidth(40);
        details.setSignatureHeight(10);
        details.setDynamicFontSize(false);
        details.setFontSize(16);
        PDFSignOptionsImpl pdf = new PDFSignOptionsImpl();
        pdf.setVisualSignatureDetails(details);
        PDFSigningPrepareException e = assertThrows(PDFSigningPrepareException.class, () -> sign(pdf(), pdf.merge(options())));
        assertEquals(PDFSignMessageCode.PDF_NOT_ENOUGH_SPACE_FOR_VIS_SIG, e.getMessageCode());
    }

    @Test
    void encryptedOrBrokenPdfIsReportedByItsMessage() throws Exception {
        for (String userPassword : new String[] { "", "geheim" }) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (PDDocument doc = PDDocument.load(pdf())) {
                doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
                doc.save(out);
            }
            IOException e = assertThrows(IOException.class, () -> new PDFMetaData(new ByteArrayInputStream(out.toByteArray())));
            assertEquals("document is encrypted", e.getMessage());
        }
        IOException e = assertThrows(IOException.class, () -> new PDFMetaData(new ByteArrayInputStream("kein pdf".getBytes())));
        assertTrue(e.getMessage().startsWith("document can not be read. Not pdf?"));
    }
}
