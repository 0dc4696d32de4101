/*
 * Encrypts one file in one of two ways: into an AES-256 password-protected zip archive, or into a
 * CMS enveloped-data stream that each given certificate holder can open. For certificate
 * encryption, addCertificate first turns every certificate into a recipient generator.
 * certificateEncryption then builds one content encryptor from defaultAlgo, registers all the
 * recipients and streams the source file through it. EC certificates get key agreement with a
 * generated sender key pair, and other keys get key transport.
 */
package de.dalrefen.ecard.client.encrypt;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.gov2.jca_provider.eccipher.EcTempKeyPairGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.operator.OutputEncryptor;

public class EncryptFunction {
    private static final Logger LOG = LogManager.getLogger(EncryptFunction.class);
    private static ASN1ObjectIdentifier defaultAlgo = CMSAlgorithm.AES256_GCM;
    private static final String KEY_ALGORITHM_EC = "EC";
    /**
     * Chunk size in bytes for copying the source file into the encrypting stream.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * Maps a content-encryption algorithm to the key-wrap algorithm of the same strength for EC
     * key-agreement recipients; the CBC and GCM variants of one AES size share one wrap.
     */
    private static final Map<ASN1ObjectIdentifier, ASN1ObjectIdentifier> mapEcWrapAlgorithm;

    static {
        Map<ASN1ObjectIdentifier, ASN1ObjectIdentifier> tmp = new HashMap<>();

        tmp.put(CMSAlgorithm.DES_EDE3_CBC, CMSAlgorithm.DES_EDE3_WRAP);

        tmp.put(CMSAlgorithm.AES128_CBC, CMSAlgorithm.AES128_WRAP);
        tmp.put(CMSAlgorithm.AES192_CBC, CMSAlgorithm.AES192_WRAP);
        tmp.put(CMSAlgorithm.AES256_CBC, CMSAlgorithm.AES256_WRAP);

        tmp.put(CMSAlgorithm.AES128_GCM, CMSAlgorithm.AES128_WRAP);
        tmp.put(CMSAlgorithm.AES192_GCM, CMSAlgorithm.AES192_WRAP);
        tmp.put(CMSAlgorithm.AES256_GCM, CMSAlgorithm.AES256_WRAP);

        mapEcWrapAlgorithm = Collections.unmodifiableMap(tmp);
    }

    private EncryptFunction() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * EC keys use ECDH with a SHA-256 KDF and a sender key pair from EcTempKeyPairGenerator. The
     * wrap algorithm is looked up for AES256_GCM, which the map resolves to AES256_WRAP. Any other
     * key algorithm becomes a key-transport recipient.
     */
    private static void addCertificate(List<RecipientInfoGenerator> certificates, X509Certificate certificate, String providerName) throws Exception {
        PublicKey publicKey = certificate.getPublicKey();
        if (publicKey.getAlgorithm().equals(KEY_ALGORITHM_EC)) {
            KeyPair tempSenderKeyPair = EcTempKeyPairGenerator.generateKeyPair(certificate, providerName);
            X509Certificate x509certificate = certificate;

            // A key that is neither Bouncy Castle EC class is re-parsed from the certificate's DER
            // encoding with the BC provider, so the BC key-agreement generator gets a BC key.
            if (!(((x509certificate.getPublicKey() instanceof JCEECPublicKey)) || ((x509certificate.getPublicKey() instanceof BCECPublicKey))))
            {
                x509certificate = (X509Certificate) CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(x509certificate.getEncoded()));
            }

            ASN1ObjectIdentifier algo = CMSAlgorithm.AES256_GCM;
            JceKeyAgreeRecipientInfoGenerator addRecipient = new JceKeyAgreeRecipientInfoGenerator(
                    CMSAlgorithm.ECDH_SHA256KDF, tempSenderKeyPair.getPrivate(), tempSenderKeyPair.getPublic(), mapEcWrapAlgorithm.get(algo));
            // The key-agreement recipient always uses BC, whatever providerName says.
            addRecipient.setProvider("BC");
            addRecipient.addRecipient(x509certificate);

            certificates.add(addRecipient);
        } else {
            certificates.add(new JceKeyTransRecipientInfoGenerator(certificate));
        }
    }

    /**
     * Writes sourceFile into the zip at encryptFile, deflated at normal level and AES-256
     * encrypted under password; the ZipFile is closed even when adding fails.
     */
    public static  void passwordEncryption(String password, File sourceFile, File encryptFile) throws Exception {
        try (ZipFile zipFile = new ZipFile(encryptFile)){
            ArrayList<File> filesToAdd = new ArrayList<>();
            filesToAdd.add(sourceFile);

            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(CompressionLevel.NORMAL);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);

            zipFile.setPassword(password.toCharArray());
            zipFile.addFiles(filesToAdd, parameters);
        }
    }

    public static void certificateEncryption(List<X509Certificate> certificateList,
                                             File sourceFile, File encryptFile, String providerName) throws Exception {
        SecureRandom secureRandom = SecureRandom.getInstanceStrong();

        // Recipients are built before either file is opened, so a failing certificate throws
        // before encryptFile is created or truncated.
        List<RecipientInfoGenerator> recipientList = new ArrayList<>();
        for (X509Certificate x509Certificate : certificateList) {
            addCertificate(recipientList, x509Certificate, providerName);
        }

        OutputStream outputStream = null;
        try (InputStream inputStream = new FileInputStream(sourceFile)) {
            outputStream = new FileOutputStream(encryptFile);

            LOG.info("Algo: {}", defaultAlgo);
            JceCMSContentEncryptorBuilder encryptorBuilder = new JceCMSContentEncryptorBuilder(defaultAlgo);
            encryptorBuilder.setSecureRandom(secureRandom);
            encryptorBuilder.setProvider(providerName);

            OutputEncryptor encryptor = encryptorBuilder.build();
            CMSEnvelopedDataStreamGenerator cmsGen = new CMSEnvelopedDataStreamGenerator();
            for (RecipientInfoGenerator cert : recipientList) {
                cmsGen.addRecipientInfoGenerator(cert);
            }

            // Closing encryptedStream writes the last encrypted data and the closing CMS
            // structure, so it has to close before the finally block releases outputStream.
            try (OutputStream encryptedStream = cmsGen.open(outputStream, encryptor)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int readBytes = 0;
                // An empty source file skips the loop and still yields a complete envelope with
                // empty content.
                while ((readBytes = inputStream.read(buffer)) > 0) {
                    encryptedStream.write(buffer, 0, readBytes);
                }
            }
        } finally {
            Utils.closeStream(outputStream);
        }
    }
}
