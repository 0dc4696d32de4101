// Stand-in for the maker's signature library (no registry serves it): XAdES / XML signature part of
// LocalValidateProcessor.
package de.drariren.csl.validate;

import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;
import de.drariren.csl.validate.svp.ObjectValidationResult.Kind;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.tsp.TimeStampToken;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every ds:Signature of an XML file (enveloped, enveloping, or detached over the given content file); the
 * signer certificate comes from its KeyInfo. Detached references never go to the network: they resolve to
 * the content file. Of a XAdES signature timestamp the token and its certificate are checked, not its imprint.
 */
class XadesValidator {
    private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

    private final LocalValidateProcessor processor;
    private final XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

    XadesValidator(LocalValidateProcessor processor) {
        this.processor = processor;
    }

    void validate(ObjectValidationResult document, byte[] xml, byte[] content, Date at) {
        org.w3c.dom.Document dom;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dom = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            return; // not XML: nothing signed in it
        }
        markIds(dom.getDocumentElement());
        NodeList signatures = dom.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        for (int i = 0; i < signatures.getLength(); i++) {
            document.setFormat("XAdES");
            document.add(signature("XAdES " + (i + 1), (Element) signatures.item(i), content, at));
        }
    }

    private ObjectValidationResult signature(String name, Element element, byte[] content, Date at) {
        ObjectValidationResult result = new ObjectValidationResult(Kind.SIGNATURE, name);
        result.setFormat("XAdES");
        List<X509Certificate> certs = new ArrayList<>();
        DOMValidateContext context = new DOMValidateContext(new CertificateSelector(certs), element);
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
        URIDereferencer sameDocument = factory.getURIDereferencer();
        context.setURIDereferencer((reference, ctx) -> {
            String uri = reference.getURI();
            if (uri == null || uri.isEmpty() || uri.startsWith("#")) {
                return sameDocument.dereference(reference, ctx);
            }
            if (content == null) {
                throw new URIReferenceException("detached content missing: " + uri);
            }
            return new OctetStreamData(new ByteArrayInputStream(content), uri, null);
        });
        try {
            XMLSignature signature = factory.unmarshalXMLSignature(context);
            result.setAlgorithm(signature.getSignedInfo().getSignatureMethod().getAlgorithm());
            boolean valueOk = signature.getSignatureValue().validate(context);
            StringBuilder failed = new StringBuilder();
            for (Object reference : signature.getSignedInfo().getReferences()) {
                if (!((Reference) reference).validate(context)) {
                    failed.append(" ").append(((Reference) reference).getURI());
                }
            }
            boolean ok = valueOk && failed.length() == 0;
            result.addCheck("signatureValue", ok ? MajorTotalResult.TOTAL_PASSED : MajorTotalResult.TOTAL_FAILED,
                    failed.length() > 0 ? "reference not matching:" + failed : null);
        } catch (Exception e) {
            result.addCheck("signatureValue", MajorTotalResult.INDETERMINATE, e.getMessage());
        }
        Element signingTime = first(element, "SigningTime");
        if (signingTime != null) {
            result.setSigningTime(DatatypeFactory.newDefaultInstance()
                    .newXMLGregorianCalendar(signingTime.getTextContent().trim()).toGregorianCalendar().getTime());
        }
        if (certs.isEmpty()) {
            result.addCheck("signingCertificate", MajorTotalResult.INDETERMINATE, "no X509Certificate in KeyInfo");
            return result;
        }
        processor.certificateChecks(result, certs.get(0), certs, at);
        Element timestamp = first(element, "EncapsulatedTimeStamp");
        if (timestamp != null) {
            try {
                result.add(processor.timestamp(new TimeStampToken(ContentInfo.getInstance(
                        Base64.getMimeDecoder().decode(timestamp.getTextContent().trim()))), null, at));
            } catch (Exception e) {
                result.addCheck("timestamp", MajorTotalResult.TOTAL_FAILED, e.getMessage());
            }
        }
        return result;
    }

    private static Element first(Element element, String localName) {
        NodeList nodes = element.getElementsByTagNameNS(XADES, localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /** Lets "#id" references find elements by their Id attribute (XAdES SignedProperties and the like). */
    private static void markIds(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if (attribute.getLocalName() != null && attribute.getLocalName().equalsIgnoreCase("id")) {
                element.setIdAttributeNode(attribute, true);
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                markIds((Element) child);
            }
        }
    }

    /** Takes the signer's key from the first certificate of the KeyInfo and remembers the certificates. */
    private static final class CertificateSelector extends KeySelector {
        private final List<X509Certificate> certs;

        CertificateSelector(List<X509Certificate> certs) {
            this.certs = certs;
        }

        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                throws KeySelectorException {
            if (keyInfo != null) {
                for (Object item : keyInfo.getContent()) {
                    if (item instanceof X509Data) {
                        for (Object data : ((X509Data) item).getContent()) {
                            if (data instanceof X509Certificate) {
                                certs.add((X509Certificate) data);
                            }
                        }
                    }
                }
            }
            if (certs.isEmpty()) {
                throw new KeySelectorException("no X509Certificate in KeyInfo");
            }
            Key key = certs.get(0).getPublicKey();
            return () -> key;
        }
    }
}
