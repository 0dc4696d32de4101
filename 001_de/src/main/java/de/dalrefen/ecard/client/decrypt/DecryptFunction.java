package de.dalrefen.ecard.client.decrypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.KeyAgreeRecipientInformation;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.operator.OperatorException;

/**
 * Entschlüsselt CMS-Dateien (enveloped data), wie sie EncryptFunction.certificateEncryption
 * erzeugt: Schlüsseltransport (RSA) oder Schlüsselvereinbarung (EC).
 */
public final class DecryptFunction {

    private DecryptFunction() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Decrypts source into target with the private key of cert. The CMSException of a failing
     * key is passed on unwrapped, with its OperatorException cause, as Decrypt.reportError maps
     * them; a file with no recipient for cert gives "recipientInformation not found".
     */
    public static void certificateDecryption(Key privateKey, X509Certificate cert, File source, File target) throws Exception {
        JcaX509CertificateHolder certHolder = new JcaX509CertificateHolder(cert);
        try (InputStream in = new BufferedInputStream(new FileInputStream(source))) {
            CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser(in);
            RecipientInformation recipientInformation = null;
            for (RecipientInformation candidate : parser.getRecipientInfos().getRecipients()) {
                if (candidate.getRID().match(certHolder)) {
                    recipientInformation = candidate;
                    break;
                }
            }
            if (recipientInformation == null) {
                throw new CMSException("recipientInformation not found",
                        new OperatorException("no recipient for " + cert.getSubjectX500Principal()));
            }
            // No provider is forced, so a card key finds the card's provider.
            Recipient recipient = recipientInformation instanceof KeyAgreeRecipientInformation
                    ? new JceKeyAgreeEnvelopedRecipient((PrivateKey) privateKey)
                    : new JceKeyTransEnvelopedRecipient((PrivateKey) privateKey);
            try (InputStream content = recipientInformation.getContentStream(recipient).getContentStream();
                    OutputStream out = Files.newOutputStream(target.toPath())) {
                content.transferTo(out);
            }
        }
    }
}
