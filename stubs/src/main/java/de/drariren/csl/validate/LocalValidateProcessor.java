// Stand-in for the maker's signature library and its relay validation server (neither can be had): validates
// signatures and certificates locally with BouncyCastle, PDFBox and the JDK's XML signature API.
package de.drariren.csl.validate;

import de.drariren.csl.request.ValidationOptions;
import de.drariren.csl.request.ValidationRequest;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.SignedData;
import de.drariren.csl.uom.validate.ValidateProcessor;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;
import de.drariren.csl.validate.svp.ObjectValidationResult.Kind;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

/**
 * Finds what a file holds (PDF, XML, ZIP/ASiC, CMS, timestamp, certificate) and checks every signature in it:
 * the signature value over the data, the signer certificate's validity at the validation date and its path to
 * the configured trust anchors (none configured: indeterminate), and embedded timestamps. Revocation is not
 * checked: that answer came from the relay server.
 */
public class LocalValidateProcessor implements ValidateProcessor {
    /** The formats a setup can switch on. De-Mail and OSCI messages are not recognised. */
    public enum Format {
        ASIC, CADES, PADES, ZIP, X509, XADES, DEMAIL, OSCI, SMIME, TSP
    }

    private static final String BC = BouncyCastleProvider.PROVIDER_NAME;

    private final Set<Format> formats;
    private final Set<TrustAnchor> anchors = new HashSet<>();

    public LocalValidateProcessor(Set<Format> formats, List<X509Certificate> trustAnchors) {
        if (Security.getProvider(BC) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        this.formats = formats.isEmpty() ? EnumSet.noneOf(Format.class) : EnumSet.copyOf(formats);
        for (X509Certificate anchor : trustAnchors) {
            anchors.add(new TrustAnchor(anchor, null));
        }
    }

    @Override
    public ValidateResponse validate(ValidationRequest request) throws CoreException {
        SignedData data = request.getSignedData();
        ValidationOptions options = request.getOptions() != null ? request.getOptions() : new ValidationOptions();
        Date at = options.getValidationDate() != null ? options.getValidationDate() : new Date();
        try {
            byte[] content = data.getContent() == null ? null : read(data.getContent());
            ObjectValidationResult document = validateDocument(data.getSignature().getName(), read(data.getSignature()),
                    content, at, options.getMaxRecursiveValidationStepsForIncludedFiles());
            return new ValidateResponse(document, at);
        } catch (IOException e) {
            throw new CoreException("cannot read " + data.getSignature().getName(), e);
        }
    }

    private static byte[] read(Document document) throws IOException {
        try (InputStream in = document.getInputStream()) {
            return in.readAllBytes();
        }
    }

    ObjectValidationResult validateDocument(String name, byte[] bytes, byte[] content, Date at, int depth) {
        String head = new String(bytes, 0, Math.min(bytes.length, 64), StandardCharsets.ISO_8859_1);
        if (head.startsWith("%PDF") && formats.contains(Format.PADES)) {
            return new PadesValidator(this).validate(name, bytes, at);
        }
        ObjectValidationResult document = new ObjectValidationResult(Kind.DOCUMENT, name);
        if (head.startsWith("PK\u0003\u0004")) {
            if (depth > 0 && (formats.contains(Format.ZIP) || formats.contains(Format.ASIC))) {
                document.setFormat("ZIP");
                validateZip(document, bytes, at, depth - 1);
            }
        } else if (head.replace("\u00EF\u00BB\u00BF", "").strip().startsWith("<")) {
            if (formats.contains(Format.XADES)) {
                new XadesValidator(this).validate(document, bytes, content, at);
            }
        } else {
            validateBinary(document, bytes, content, at);
        }
        return document;
    }

    /** CMS signed data (CAdES, S/MIME .p7m, timestamp token), a timestamp response, or a certificate. */
    private void validateBinary(ObjectValidationResult document, byte[] bytes, byte[] content, Date at) {
        try {
            CMSSignedData cms = new CMSSignedData(bytes);
            if (PKCSObjectIdentifiers.id_ct_TSTInfo.getId().equals(cms.getSignedContentTypeOID())) {
                if (formats.contains(Format.TSP)) {
                    document.add(timestamp(new TimeStampToken(cms), content, at));
                }
            } else if (formats.contains(Format.CADES) || formats.contains(Format.SMIME)) {
                cms = content == null ? cms : new CMSSignedData(new CMSProcessableByteArray(content), bytes);
                document.setFormat("CAdES");
                int index = 0;
                for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
                    document.add(signer("CAdES " + ++index, cms, signer, at));
                }
            }
            return;
        } catch (CMSException | TSPException | IOException | RuntimeException e) {
            // not CMS: try the other binary formats
        }
        try {
            TimeStampToken token = new TimeStampResponse(bytes).getTimeStampToken();
            if (token != null && formats.contains(Format.TSP)) {
                document.add(timestamp(token, content, at));
            }
            return;
        } catch (TSPException | IOException | RuntimeException e) {
            // not a timestamp response
        }
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(bytes));
            if (formats.contains(Format.X509)) {
                ObjectValidationResult result = new ObjectValidationResult(Kind.CERTIFICATE, "X.509");
                result.setFormat("X.509");
                certificateChecks(result, cert, List.of(), at);
                document.add(result);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            // nothing signed in it: the document stays not validated
        }
    }

    /** ASiC-S (META-INF/*.p7s, *.tst or *.xml over the single data file) or plain ZIP: every entry one level down. */
    private void validateZip(ObjectValidationResult document, byte[] bytes, Date at, int depth) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory() && !"mimetype".equals(entry.getName())) {
                    entries.put(entry.getName(), zip.readAllBytes());
                }
            }
        } catch (IOException e) {
            document.addCheck("format", MajorTotalResult.TOTAL_FAILED, e.getMessage());
            return;
        }
        List<String> data = new ArrayList<>();
        entries.keySet().stream().filter(n -> !n.startsWith("META-INF/")).forEach(data::add);
        byte[] asicContent = data.size() == 1 && formats.contains(Format.ASIC) ? entries.get(data.get(0)) : null;
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            boolean signature = entry.getKey().startsWith("META-INF/") && entry.getKey().matches(".*(\\.p7s|\\.tst|signatures.*\\.xml)");
            if (!entry.getKey().startsWith("META-INF/") || signature && asicContent != null) {
                document.add(validateDocument(entry.getKey(), entry.getValue(), signature ? asicContent : null, at, depth));
            }
        }
    }

    /** One CMS signer: signature value over the content, certificate, signing time and signature timestamps. */
    ObjectValidationResult signer(String name, CMSSignedData cms, SignerInformation signer, Date at) {
        ObjectValidationResult result = new ObjectValidationResult(Kind.SIGNATURE, name);
        result.setFormat("CAdES");
        result.setAlgorithm(new DefaultAlgorithmNameFinder().getAlgorithmName(signer.getDigestAlgorithmID()) + " / "
                + new DefaultAlgorithmNameFinder().getAlgorithmName(signer.toASN1Structure().getDigestEncryptionAlgorithm()));
        AttributeTable signed = signer.getSignedAttributes();
        Attribute signingTime = signed == null ? null : signed.get(CMSAttributes.signingTime);
        if (signingTime != null) {
            result.setSigningTime(Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate());
        }
        Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
        if (matches.isEmpty()) {
            result.addCheck("signingCertificate", MajorTotalResult.INDETERMINATE, "not contained in the signature");
            return result;
        }
        X509Certificate cert = convert(matches.iterator().next());
        if (cms.getSignedContent() == null) {
            result.addCheck("signatureValue", MajorTotalResult.INDETERMINATE, "signed content missing");
        } else {
            try {
                boolean ok = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert.getPublicKey()));
                result.addCheck("signatureValue", ok ? MajorTotalResult.TOTAL_PASSED : MajorTotalResult.TOTAL_FAILED, null);
            } catch (Exception e) {
                result.addCheck("signatureValue", MajorTotalResult.TOTAL_FAILED, e.getMessage());
            }
        }
        certificateChecks(result, cert, certificates(cms.getCertificates()), at);
        AttributeTable unsigned = signer.getUnsignedAttributes();
        if (unsigned != null) {
            ASN1EncodableVector attributes = unsigned.getAll(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            for (int i = 0; i < attributes.size(); i++) {
                for (ASN1Encodable value : Attribute.getInstance(attributes.get(i)).getAttrValues()) {
                    try {
                        result.add(timestamp(new TimeStampToken(ContentInfo.getInstance(value)), signer.getSignature(), at));
                    } catch (TSPException | IOException | RuntimeException e) {
                        result.addCheck("timestamp", MajorTotalResult.TOTAL_FAILED, e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /** A timestamp token: its signature, the TSA certificate and, when the data is known, the message imprint. */
    ObjectValidationResult timestamp(TimeStampToken token, byte[] data, Date at) {
        ObjectValidationResult result = new ObjectValidationResult(Kind.TIMESTAMP, "Timestamp");
        result.setFormat("TSP");
        result.setSigningTime(token.getTimeStampInfo().getGenTime());
        result.setAlgorithm(new DefaultAlgorithmNameFinder().getAlgorithmName(token.getTimeStampInfo().getHashAlgorithm()));
        Collection<X509CertificateHolder> matches = token.getCertificates().getMatches(token.getSID());
        if (matches.isEmpty()) {
            result.addCheck("signingCertificate", MajorTotalResult.INDETERMINATE, "not contained in the timestamp");
            return result;
        }
        X509Certificate cert = convert(matches.iterator().next());
        try {
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
            result.addCheck("signatureValue", MajorTotalResult.TOTAL_PASSED, null);
        } catch (Exception e) {
            result.addCheck("signatureValue", MajorTotalResult.TOTAL_FAILED, e.getMessage());
        }
        if (data != null) {
            try {
                byte[] digest = MessageDigest.getInstance(token.getTimeStampInfo().getMessageImprintAlgOID().getId(), BC).digest(data);
                boolean ok = Arrays.equals(digest, token.getTimeStampInfo().getMessageImprintDigest());
                result.addCheck("messageImprint", ok ? MajorTotalResult.TOTAL_PASSED : MajorTotalResult.TOTAL_FAILED, null);
            } catch (GeneralSecurityException e) {
                result.addCheck("messageImprint", MajorTotalResult.INDETERMINATE, e.getMessage());
            }
        }
        certificateChecks(result, cert, certificates(token.getCertificates()), at);
        return result;
    }

    /** Validity at the validation date and a path to a trust anchor (other certificates as intermediates). */
    void certificateChecks(ObjectValidationResult result, X509Certificate cert, List<X509Certificate> others, Date at) {
        result.setCertificate(cert);
        String period = format(cert.getNotBefore()) + " - " + format(cert.getNotAfter());
        try {
            cert.checkValidity(at);
            result.addCheck("certificateValidity", MajorTotalResult.TOTAL_PASSED, period);
        } catch (GeneralSecurityException e) {
            result.addCheck("certificateValidity", MajorTotalResult.TOTAL_FAILED, "not valid at " + format(at) + ": " + period);
        }
        if (anchors.isEmpty()) {
            result.addCheck("certificatePath", MajorTotalResult.INDETERMINATE, "no trust anchors configured");
            return;
        }
        if (anchors.stream().anyMatch(a -> a.getTrustedCert().equals(cert))) {
            result.addCheck("certificatePath", MajorTotalResult.TOTAL_PASSED, cert.getSubjectX500Principal().getName());
            return;
        }
        try {
            X509CertSelector target = new X509CertSelector();
            target.setCertificate(cert);
            PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, target);
            params.setRevocationEnabled(false);
            params.setDate(at);
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(others)));
            PKIXCertPathBuilderResult path = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params);
            result.addCheck("certificatePath", MajorTotalResult.TOTAL_PASSED,
                    path.getTrustAnchor().getTrustedCert().getSubjectX500Principal().getName());
        } catch (GeneralSecurityException e) {
            result.addCheck("certificatePath", MajorTotalResult.INDETERMINATE, "no path to a trust anchor: " + e.getMessage());
        }
    }

    private static List<X509Certificate> certificates(Store<X509CertificateHolder> store) {
        List<X509Certificate> certs = new ArrayList<>();
        for (X509CertificateHolder holder : store.getMatches(null)) {
            certs.add(convert(holder));
        }
        return certs;
    }

    private static X509Certificate convert(X509CertificateHolder holder) {
        try {
            return new JcaX509CertificateConverter().getCertificate(holder);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
