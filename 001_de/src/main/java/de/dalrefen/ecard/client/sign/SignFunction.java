/*
 * Signs files as CMS, PDF or XML signatures through the library's sign plugins and writes each
 * result to a file. Each public sign method wraps the input file in a StreamDocument, builds a
 * SignRequest with a private create helper that sets plugin id, signature type and other fields on
 * the caller's SignOptionsBuilder before building it, runs the plugin with the environment from
 * SignerTempDataManager, and copies the returned signature document's stream into the result file.
 * A shared BoreumInstanceProvider is given to the PDF plugin only. Separate static helpers build
 * an ESS signing-certificate-v2 attribute from a certificate chain and attach it to a BouncyCastle
 * signer info generator builder.
 */
package de.dalrefen.ecard.client.sign;

import de.dalrefen.ecard.client.Utils;
import de.drariren.csl.SignerTempDataManager;
import de.drariren.csl.cms.sign.doc.impl.CMSDetachedSignedDocumentImpl;
import de.drariren.csl.cms.sign.impl.CMSSignPluginImpl;
import de.drariren.csl.pdf.sign.PDFSignOptions;
import de.drariren.csl.pdf.sign.impl.PDFSignOptionsImpl;
import de.drariren.csl.pdf.sign.impl.pdfbox.PDFSignPluginImpl;
import de.drariren.csl.sign.impl.DetachedSignedDocumentWithContentDocumentImpl;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.DataToBeSigned;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.Plugin;
import de.drariren.csl.uom.SignedData;
import de.drariren.csl.uom.SignedDataResponse;
import de.drariren.csl.uom.core.SignatureRequest;
import de.drariren.csl.uom.core.SignedDataResponseImpl;
import de.drariren.csl.uom.core.impl.DataToBeSignedImpl;
import de.drariren.csl.uom.docs.StreamDocument;
import de.drariren.csl.uom.impl.FileDocumentImpl;
import de.drariren.csl.uom.impl.UnparsedDocument;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignRequest;
import de.drariren.csl.uom.sign.SignatureType;
import de.drariren.csl.uom.sign.ades.AdESSignCreationPolicy;
import de.drariren.csl.uom.sign.impl.SignOptionsBuilder;
import de.drariren.csl.uom.sign.impl.SignerInfoImpl;
import de.drariren.csl.uom.sign.props.PDFSignerReason;
import de.drariren.csl.uom.sign.props.ProductionPlace;
import de.drariren.csl.uom.util.SimpleDataHandler;
import de.drariren.csl.xml.sign.impl.XMLSignPluginImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;

/**
 * This class gives the access to the signature processor.
 *
 */
public class SignFunction {

    private static final Logger LOG = LogManager.getLogger(SignFunction.class);

    /**
     * Lazily created by getInstance; the class holds no other instance state, so the shared object
     * only saves allocations.
     */
    private static SignFunction instance;
    /**
     * Built once when the class is loaded, so its CMS plugin and processor are created once and
     * reused by every signPDF call.
     */
    private static BoreumInstanceProvider boreumInstanceProvider = new BoreumInstanceProvider();

    /**
     * Returns the single instance of this class.
     *
     * @return The single instance.
     */
    public static SignFunction getInstance() {
        // Locking on the class makes concurrent first calls create exactly one instance.
        synchronized (SignFunction.class) {
            if (instance == null) {
                instance = new SignFunction();
            }
        }
        return instance;
    }

    /**
     * @param tempFolder The folder where the resulting file will stored.
     * @param file The document to sign.
     * @param contentFile The document with the original data of the file, only for multisignatures.
     * @param enveloped If you want an envelope signature, otherwise it will be a detached signature.
     * @param sob The instance of a {@link SignOptionsBuilder}.
     * @throws IOException IO error.
     * @throws CoreException Exception in building the signature.
     * @return The resulting file.
     */
    public File signCMS(File tempFolder, File file, File contentFile, boolean enveloped, SignOptionsBuilder sob) throws IOException, CoreException {
        // Kept outside the try so the finally block can close it after plugin.sign has read the
        // document; closing it earlier would leave the plugin an unreadable stream.
        FileInputStream is = null;
        try {
            // The name gets a random infix and the .p7s suffix, so repeated calls in one folder
            // never collide; deleteOnExit removes it when the JVM exits, so callers must copy it
            // if it has to persist.
            File resultFile = File.createTempFile("signedFile", ".p7s", tempFolder);
            resultFile.deleteOnExit();
            StreamDocument sdoc = null;
            SignRequest signRequest = null;
            // Without contentFile the file itself is the data to sign. With contentFile, file is
            // read as an existing detached signature and contentFile as its signed data, so a
            // further signature is added over the same content.
            if (contentFile == null) {
                is = new FileInputStream(file);
                sdoc = new StreamDocument("id", file.getName(), is, "text/plain");
                signRequest = createCMSSignRequest(sdoc, enveloped, sob);
            } else {
                FileDocumentImpl fdi = new FileDocumentImpl(contentFile, "id");
                signRequest = createCMSMultipleSignRequest(file, fdi, enveloped, sob);
            }

            CMSSignPluginImpl plugin = new CMSSignPluginImpl();

            SignedDataResponse sign = plugin.sign(signRequest, SignerTempDataManager.getInstance().getEnviromentImpl());
            // The response is assumed to be the library's implementation class; any other type
            // raises ClassCastException.
            SignedDataResponseImpl sdri = (SignedDataResponseImpl) sign;

            SignedData signedData = sdri.getSignedData();
            Document signature = signedData.getSignature();

            try (FileOutputStream signedContent = new FileOutputStream(resultFile)) {
                InputStream signatureStream = signature.getInputStream();
                // handleContent closes the signature stream, while the try-with-resources here
                // closes the output file.
                handleContent(signatureStream, signedContent);
            }
            return resultFile;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public File signPDF(File tempFolder, File source, String resultFileName, PDFSignOptionsImpl pdfSignOptions, SignOptionsBuilder sob) throws IOException, CoreException {
        LOG.trace("");
        // Placed in tempFolder under the caller's name; an existing file of that name is
        // overwritten by the FileOutputStream below.
        File signedFile = new File(tempFolder, resultFileName);
        try (FileInputStream is = new FileInputStream(source)) {
            StreamDocument sdoc = new StreamDocument("id", source.getName(), is, "text/plain");

            SignRequest signRequest = createPDFSignRequest(sdoc, pdfSignOptions, sob);

            PDFSignPluginImpl plugin = new PDFSignPluginImpl();
            // The PDF plugin resolves collaborators such as the CMS plugin through the provider,
            // so it is initialized before sign.
            plugin.initialize(boreumInstanceProvider);

            SignedDataResponse sign = plugin.sign(signRequest, SignerTempDataManager.getInstance().getEnviromentImpl());
            SignedDataResponseImpl sdri = (SignedDataResponseImpl) sign;

            SignedData signedData = sdri.getSignedData();
            Document signature = signedData.getSignature();

            try (FileOutputStream fos = new FileOutputStream(signedFile)) {
                InputStream signatureStream = signature.getInputStream();
                Utils.toOutputStream(signatureStream, fos);
            }
            return signedFile;
        }
    }

    /**
     * The signature file is wrapped as a PKCS#7 detached signed document and paired with its
     * content document, giving the CMS plugin one combined document to counter-sign.
     */
    private SignRequest createCMSMultipleSignRequest(File signature, FileDocumentImpl contentDocument, boolean enveloped, SignOptionsBuilder sob) throws FileNotFoundException, CoreException {

        Set<Class<? extends Document>> inputDocumentClasses = new HashSet<>();
        inputDocumentClasses.add(StreamDocument.class);
        inputDocumentClasses.add(UnparsedDocument.class);
        CMSDetachedSignedDocumentImpl detachedSignatureDocument = new CMSDetachedSignedDocumentImpl(new SimpleDataHandler(new FileInputStream(signature),
                "application/pkcs7-signature"));
        Document document = null;
        try {
            document = new DetachedSignedDocumentWithContentDocumentImpl(detachedSignatureDocument, contentDocument);
        } catch (IllegalArgumentException iae) {
            // Rewrapping keeps callers to the declared CoreException when the signature and
            // content cannot be paired.
            throw new CoreException(iae);
        }
        List<DataToBeSigned> dtbs = DataToBeSignedImpl.getList(new Document[]{document});
        SignatureType signatureType = enveloped ? SignatureType.ENVELOPED : SignatureType.DETACHED;
        // These setters change the caller's builder; the values stay set if the same builder is
        // reused for another format.
        sob.setPluginID(Plugin.PluginID.SIGN_CMS.getID());
        sob.setSignatureType(signatureType);
        SignOptions options = sob.build();
        return new SignatureRequest(options, dtbs);
    }

    private SignRequest createCMSSignRequest(StreamDocument sdoc, boolean enveloped, SignOptionsBuilder sob) {
        // The single stream document becomes the only data to be signed.
        List<DataToBeSigned> dtbs = DataToBeSignedImpl.getList(new Document[]{sdoc});
        Set<Class<? extends Document>> inputDocumentClasses = new HashSet<>();
        inputDocumentClasses.add(StreamDocument.class);
        // Enveloped embeds the data in the .p7s output, detached leaves only the signature; the
        // same choice is made for multiple signatures.
        SignatureType signatureType = enveloped ? SignatureType.ENVELOPED : SignatureType.DETACHED;
        sob.setPluginID(Plugin.PluginID.SIGN_CMS.getID());
        sob.setSignatureType(signatureType);
        SignOptions options = sob.build();
        return new SignatureRequest(options, dtbs);
    }

    private SignRequest createXMLSignRequest(StreamDocument sdoc, SignOptionsBuilder sob) {
        List<DataToBeSigned> dtbs = DataToBeSignedImpl.getList(new Document[]{sdoc});
        Set<Class<? extends Document>> inputDocumentClasses = new HashSet<Class<? extends Document>>();
        inputDocumentClasses.add(StreamDocument.class);
        // Restricting input formats to StreamDocument matches how signXML wraps the source.
        sob.setInputDocumentFormatClasses(inputDocumentClasses);
        sob.setPluginID(Plugin.PluginID.SIGN_XML.getID());
        // XML signatures are always produced detached here, whatever the caller wanted.
        sob.setSignatureType(SignatureType.DETACHED);
        SignOptions options = sob.build();

        return new SignatureRequest(options, dtbs);
    }

    private SignRequest createPDFSignRequest(StreamDocument sdoc, PDFSignOptions pdfSignOptions, SignOptionsBuilder sob) {
        Set<Class<? extends Document>> inputDocumentClasses = new HashSet<Class<? extends Document>>();
        inputDocumentClasses.add(StreamDocument.class);
        sob.setInputDocumentFormatClasses(inputDocumentClasses);
        sob.setPluginID(Plugin.PluginID.SIGN_PDF.getID());
        // PDF signatures are always enveloped, as the signature lives inside the PDF, and use the
        // AdES baseline B policy.
        sob.setPolicy(AdESSignCreationPolicy.AdES_EN_B_B);
        sob.setSignatureType(SignatureType.ENVELOPED);
        SignOptions options = sob.build();

        List<DataToBeSigned> dtbs = DataToBeSignedImpl.getList(new Document[]{sdoc});

        // Left as the built options when no PDF options are given, so then a plain signature is
        // made.
        SignOptions merge = options;
        if (pdfSignOptions != null) {
            // without visual signature details, reason and location go into the signed properties
            if (pdfSignOptions.getVisualSignatureDetails()==null) {
                // Takes the first signer info from the built options, so the builder must have
                // produced at least one, else iterator().next() throws NoSuchElementException.
                SignerInfoImpl sii = (SignerInfoImpl) merge.getSignerInfos().iterator().next();
                // Null and empty strings are skipped, so for example a reason of "" adds no
                // property while "Approval" adds one.
                if (pdfSignOptions.getSignerReason() != null && !pdfSignOptions.getSignerReason().isEmpty()) {
                    sii.getSignedProperties().add(new PDFSignerReason(pdfSignOptions.getSignerReason()));
                }
                if (pdfSignOptions.getSignerLocation() != null && !pdfSignOptions.getSignerLocation().isEmpty()) {
                    // Only the first ProductionPlace field carries the location; the other four
                    // are passed as empty strings.
                    sii.getSignedProperties().add(new ProductionPlace(pdfSignOptions.getSignerLocation(), "", "", "", ""));
                }
            } else {
                // With visual details, the PDF options are merged into the built options, and the
                // merged result is what goes into the request.
                merge = pdfSignOptions.merge(options);
            }
        }
        return new SignatureRequest(merge, dtbs);
    }

    /**
     * Same flow as signPDF but with the XML plugin, which is used without initialize, and a
     * detached signature written to tempFolder under resultFileName.
     */
    public File signXML(File tempFolder, File source, String resultFileName, SignOptionsBuilder sob) throws CoreException, IOException {
        File signedFile = new File(tempFolder, resultFileName);
        try (FileInputStream is = new FileInputStream(source)) {
            StreamDocument sdoc = new StreamDocument("id", source.getName(), is, "text/plain");

            SignRequest signRequest = createXMLSignRequest(sdoc, sob);

            XMLSignPluginImpl plugin = new XMLSignPluginImpl();

            SignedDataResponse sign = plugin.sign(signRequest, SignerTempDataManager.getInstance().getEnviromentImpl());
            SignedDataResponseImpl sdri = (SignedDataResponseImpl) sign;

            SignedData signedData = sdri.getSignedData();
            Document signature = signedData.getSignature();

            try (FileOutputStream fos = new FileOutputStream(signedFile)) {
                InputStream signatureStream = signature.getInputStream();
                Utils.toOutputStream(signatureStream, fos);
            }
            return signedFile;
        }
    }

    /**
     * Adds the ESSCertIDv2 signing certificate to the SignerInfoGenerator as signed attribute. Creates the SigningCertificateV2.
     *
     * @param signerInfoGenerator the SignerInfoGenerator
     * @param signerCertChain the full certificate chain
     */
    public static void addSigningCertificateV2(final JcaSignerInfoGeneratorBuilder signerInfoGenerator, final Certificate[] signerCertChain) {
        // May be null on encoding or digest failure; then the builder is left unchanged. A null or
        // empty chain instead throws IllegalArgumentException from the call.
        Attribute essCertIDv2Attribute = createSigningCertificateV2(signerCertChain);
        if (essCertIDv2Attribute != null) {
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(essCertIDv2Attribute);
            AttributeTable attributeTable = new AttributeTable(attributes);
            // The default generator adds its usual signed attributes, such as content type and
            // message digest, on top of this table, so only the certificate attribute is supplied
            // here.
            CMSAttributeTableGenerator cmsAttributeTableGenerator = new DefaultSignedAttributeTableGenerator(attributeTable);
            // Replaces any signed attribute generator set on the builder before.
            signerInfoGenerator.setSignedAttributeGenerator(cmsAttributeTableGenerator);
        }
    }

    /**
     * Creates the SigningCertificate from the certificate chain.
     *
     * @param x509cert The certificate chain.
     * @return The {@link Attribute} created.
     */
    public static Attribute createSigningCertificateV2(final Certificate... x509cert) {
        if (x509cert == null || x509cert.length == 0) {
            throw new IllegalArgumentException("Certificate chain null or empty.");
        }
        // The JCA name and the NIST OID must name the same algorithm, since the OID is written
        // into each ID beside a digest the JCA name computed.
        final String digestAlgorithmName = "SHA256";
        final AlgorithmIdentifier digestAlgorithmIdentifier = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        try {
            final MessageDigest md = MessageDigest.getInstance(digestAlgorithmName);
            // One ID per chain entry in chain order, so a chain of three certificates gives three
            // IDs with the signer's first.
            final ESSCertIDv2[] essCertIds = new ESSCertIDv2[x509cert.length];
            for (int i = 0; i < x509cert.length; i++) {
                if (x509cert[i] instanceof X509Certificate) {
                    final X509Certificate x509Certificate = (X509Certificate) x509cert[i];
                    byte[] cert = x509Certificate.getEncoded();
                    // digest() resets the MessageDigest, so one instance can be reused across loop
                    // iterations without mixing certificates.
                    final byte[] digest = md.digest(cert);
                    essCertIds[i] = new ESSCertIDv2(digestAlgorithmIdentifier, digest);
                } else {
                    // The slot for a non-X.509 entry is left null and the loop goes on.
                    LOG.warn("Given certificate isn't a X509Certificate.");
                }
            }
            final SigningCertificateV2 signingCertificateV2 = new SigningCertificateV2(essCertIds);
            // The SigningCertificateV2 is wrapped in a one-element DER set as the value of the
            // id_aa_signingCertificateV2 attribute.
            return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(signingCertificateV2));
        } catch (final CertificateEncodingException e) {
            LOG.debug("Something went wrong during attribute creation, [{}] {}", e.getClass().getName(), e.getLocalizedMessage());
        } catch (final NoSuchAlgorithmException e) {
            LOG.debug(e.getMessage());
        }
        // Reached only after an encoding or missing-algorithm failure, each logged at debug level
        // only.
        return null;
    }

    /**
     * Copies the input stream into the output in 4096-byte chunks until read returns no bytes; the
     * input is closed afterwards, the output stays open for the caller.
     */
    public static void handleContent(InputStream inputStream, OutputStream signedContent) throws IOException {
        byte[] buffer = new byte[4096];
        int r;
        try (InputStream is = inputStream) {
            while ((r = is.read(buffer)) > 0) {
                signedContent.write(buffer, 0, r);
            }
        }
    }
}
