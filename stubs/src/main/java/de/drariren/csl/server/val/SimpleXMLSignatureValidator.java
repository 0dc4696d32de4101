// Stand-in for the maker's signature library (no registry serves it): checks an XML signature against a certificate store.
package de.drariren.csl.server.val;

import java.io.InputStream;
import java.security.Key;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import de.drariren.utils.secutils.SecurityUtils;

public final class SimpleXMLSignatureValidator {
    private SimpleXMLSignatureValidator() {
    }

    /**
     * Validates the first ds:Signature of the document. The signer certificate (from KeyInfo/X509Data) must be
     * in the store or issued by a certificate of the store.
     *
     * @param validationDate date the signer certificate must be valid at, null = not checked
     * @return true if the signature is valid and its signer trusted
     * @throws Exception if the document cannot be read or the signature cannot be processed
     */
    public static boolean checkSignature(InputStream signedXml, Date validationDate, CertStore certs) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        SecurityUtils.protectFactoryAgainstXXE(dbf);
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(signedXml);
        NodeList sigs = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (sigs.getLength() == 0) {
            return false;
        }
        DOMValidateContext ctx = new DOMValidateContext(new StoreKeySelector(certs, validationDate), sigs.item(0));
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("Id")) {
                ctx.setIdAttributeNS(e, null, "Id");
            }
        }
        try {
            return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
        } catch (XMLSignatureException e) {
            if (e.getCause() instanceof KeySelectorException) {
                return false; // signer not trusted
            }
            throw e;
        }
    }

    /** Gives the key of the first KeyInfo certificate the store vouches for. */
    private static final class StoreKeySelector extends KeySelector {
        private final CertStore certs;
        private final Date date;

        StoreKeySelector(CertStore certs, Date date) {
            this.certs = certs;
            this.date = date;
        }

        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                throws KeySelectorException {
            if (keyInfo != null) {
                for (Object o : keyInfo.getContent()) {
                    if (o instanceof X509Data) {
                        for (Object c : ((X509Data) o).getContent()) {
                            if (c instanceof X509Certificate && trusted((X509Certificate) c)) {
                                Key key = ((X509Certificate) c).getPublicKey();
                                return () -> key;
                            }
                        }
                    }
                }
            }
            throw new KeySelectorException("no trusted signer certificate");
        }

        private boolean trusted(X509Certificate cert) throws KeySelectorException {
            try {
                if (date != null) {
                    cert.checkValidity(date);
                }
                for (Certificate anchor : certs.getCertificates(new X509CertSelector())) {
                    if (anchor.equals(cert)) {
                        return true;
                    }
                    if (((X509Certificate) anchor).getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                        try {
                            cert.verify(anchor.getPublicKey());
                            return true;
                        } catch (java.security.GeneralSecurityException e) {
                            // not issued by this one
                        }
                    }
                }
                return false;
            } catch (java.security.cert.CertificateExpiredException | java.security.cert.CertificateNotYetValidException e) {
                return false;
            } catch (java.security.cert.CertStoreException e) {
                throw new KeySelectorException(e);
            }
        }
    }
}
