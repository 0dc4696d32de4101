package de.drariren.csl.server.val;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** An enveloped XML signature is accepted only when its signer is in the given store and the data is intact. */
class SimpleXMLSignatureValidatorTest {

    private static X509Certificate signer;
    private static X509Certificate stranger;
    private static String signedXml;

    @BeforeAll
    static void signedDocument() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        signer = certificate(pair, "CN=Signer");
        stranger = certificate(KeyPairGenerator.getInstance("RSA").generateKeyPair(), "CN=Signer");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream("<licence><user>Erika</user></licence>".getBytes(StandardCharsets.UTF_8)));
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        fac.newXMLSignature(fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
                List.of(fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
                        List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null))),
                kif.newKeyInfo(List.of(kif.newX509Data(List.of(signer))))).sign(new DOMSignContext(pair.getPrivate(), doc.getDocumentElement()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        signedXml = out.toString(StandardCharsets.UTF_8);
    }

    private static X509Certificate certificate(KeyPair pair, String dn) throws Exception {
        X500Name name = new X500Name(dn);
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    private static boolean check(String xml, X509Certificate trusted) throws Exception {
        return SimpleXMLSignatureValidator.checkSignature(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null,
                CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(trusted))));
    }

    @Test
    void signatureOfTrustedSignerIsValid() throws Exception {
        assertTrue(check(signedXml, signer));
    }

    @Test
    void signerNotInStoreIsRefused() throws Exception {
        assertFalse(check(signedXml, stranger));
    }

    @Test
    void changedDocumentIsRefused() throws Exception {
        assertFalse(check(signedXml.replace("Erika", "Max"), signer));
    }
}
