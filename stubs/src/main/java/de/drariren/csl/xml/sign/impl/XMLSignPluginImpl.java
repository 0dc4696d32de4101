// Stand-in for the maker's signature library (no registry serves it): XML (XAdES) sign plugin on the JDK's XML signature API.
package de.drariren.csl.xml.sign.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import de.drariren.csl.cms.sign.impl.CAdESSigner;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.SignedDataResponse;
import de.drariren.csl.uom.core.SignedDataResponseImpl;
import de.drariren.csl.uom.core.impl.SimpleSignedData;
import de.drariren.csl.uom.impl.UnparsedDocument;
import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;
import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignPlugin;
import de.drariren.csl.uom.sign.SignRequest;
import de.drariren.csl.uom.sign.SignatureType;
import de.drariren.csl.uom.sign.SignerInfo;
import de.drariren.csl.uom.sign.impl.SignerInfoImpl;
import de.drariren.csl.uom.sign.props.CertifiedRole;
import de.drariren.csl.uom.sign.props.ProductionPlace;
import de.drariren.csl.uom.sign.props.SignatureProperty;
import de.drariren.csl.uom.sign.props.SignatureTimestamp;
import de.drariren.csl.uom.sign.props.SignerRole;
import de.drariren.csl.uom.sign.props.SigningCertificate;
import de.drariren.csl.uom.sign.props.SigningTime;
import de.drariren.csl.uom.util.EnviromentImpl;

/**
 * Makes a detached XAdES-B signature: a signature file whose data reference names the source file by its
 * name, plus the signed XAdES properties; a requested signature timestamp goes into the unsigned properties.
 */
public class XMLSignPluginImpl implements SignPlugin {
    private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
    private static final String EXC_C14N = CanonicalizationMethod.EXCLUSIVE;

    @Override
    public SignedDataResponse sign(SignRequest request, EnviromentImpl env) throws CoreException {
        SignOptions options = request.getOptions();
        Document doc = request.getDataToBeSigned().get(0).getDocument();
        options.checkInput(doc);
        if (options.getSignatureType() != SignatureType.DETACHED) {
            throw new CoreException("only detached XML signatures are made");
        }
        SignerInfo info = options.getSignerInfos().get(0);
        try (InputStream in = doc.getInputStream()) {
            byte[] content = in.readAllBytes();
            byte[] signature = sign(info, options, doc, content);
            return new SignedDataResponseImpl(new SimpleSignedData(new UnparsedDocument(doc.getId(), doc.getName(), content,
                    doc.getMimeType()), new UnparsedDocument(doc.getId(), doc.getName(), signature, "text/xml")));
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("XML signature failed: " + e.getMessage(), e);
        }
    }

    private byte[] sign(SignerInfo info, SignOptions options, Document doc, byte[] content) throws Exception {
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        String jce = XMLOIDJCEAlgorithmMapper.getMapper().mapXMLAlgorithmJCE(info.getSignatureAlgorithmURI());
        if (jce == null) {
            throw new CoreException("unsupported signature algorithm " + info.getSignatureAlgorithmURI());
        }
        DigestMethod dm = fac.newDigestMethod(XMLOIDJCEAlgorithmMapper.getMapper().digestURIOf(jce), null);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        org.w3c.dom.Document xml = dbf.newDocumentBuilder().newDocument();
        PrivateKeyResource key = info.getKey();
        X509Certificate cert = key.getCertificate().certificate();
        String sigId = "sig-" + Long.toHexString(System.nanoTime());

        Element qp = el(xml, "QualifyingProperties");
        qp.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xades", XADES);
        qp.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ds", XMLSignature.XMLNS);
        qp.setAttribute("Target", "#" + sigId);
        Element sp = (Element) qp.appendChild(el(xml, "SignedProperties"));
        sp.setAttribute("Id", sigId + "-sp");
        Element ssp = (Element) sp.appendChild(el(xml, "SignedSignatureProperties"));
        signedProperties(xml, ssp, info.getSignedProperties());
        Element dof = (Element) sp.appendChild(el(xml, "SignedDataObjectProperties")).appendChild(el(xml, "DataObjectFormat"));
        dof.setAttribute("ObjectReference", "#" + sigId + "-ref");
        dof.appendChild(el(xml, "MimeType")).setTextContent(doc.getMimeType());

        String dataUri = new URI(null, null, doc.getName(), null).toASCIIString();
        Reference dataRef = fac.newReference(dataUri, dm, null, null, sigId + "-ref");
        Reference spRef = fac.newReference("#" + sigId + "-sp", dm,
                List.of(fac.newTransform(EXC_C14N, (TransformParameterSpec) null)), "http://uri.etsi.org/01903#SignedProperties", null);
        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(EXC_C14N, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(info.getSignatureAlgorithmURI(), null), List.of(dataRef, spRef));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        XMLSignature sig = fac.newXMLSignature(si, kif.newKeyInfo(List.of(kif.newX509Data(key.getCertificateChain()))),
                List.of(fac.newXMLObject(List.of(new DOMStructure(qp)), null, null, null)), sigId, sigId + "-sv");

        DOMSignContext ctx = new DOMSignContext(new ResourceKey(key, cert.getPublicKey()), xml);
        ctx.setIdAttributeNS(sp, null, "Id");
        ctx.putNamespacePrefix(XMLSignature.XMLNS, "ds");
        URIDereferencer standard = fac.getURIDereferencer();
        ctx.setURIDereferencer((ref, c) -> dataUri.equals(ref.getURI())
                ? new OctetStreamData(new java.io.ByteArrayInputStream(content)) : standard.dereference(ref, c));
        ctx.setProperty("org.jcp.xml.dsig.internal.dom.SignatureProvider", new BridgeProvider());
        sig.sign(ctx);

        SignatureTimestamp st = SignerInfoImpl.find(info.getUnsignedProperties(), SignatureTimestamp.class);
        if (st != null) {
            timestamp(xml, qp, st.getDigestAlgorithmURI(), options);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(out));
        return out.toByteArray();
    }

    private static void signedProperties(org.w3c.dom.Document xml, Element ssp, List<SignatureProperty> props) throws Exception {
        if (SignerInfoImpl.find(props, SigningTime.class) != null) {
            ssp.appendChild(el(xml, "SigningTime")).setTextContent(Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        }
        SigningCertificate sc = SignerInfoImpl.find(props, SigningCertificate.class);
        if (sc != null && !sc.getCertificates().isEmpty()) {
            String digestUri = sc.getDigestAlgorithmURI();
            String jceDigest = XMLOIDJCEAlgorithmMapper.getMapper().mapXMLDigest(digestUri)[0];
            Element scv2 = (Element) ssp.appendChild(el(xml, "SigningCertificateV2"));
            for (X509Certificate c : sc.getCertificates()) {
                Element certEl = (Element) scv2.appendChild(el(xml, "Cert"));
                Element cd = (Element) certEl.appendChild(el(xml, "CertDigest"));
                Element dmEl = (Element) cd.appendChild(xml.createElementNS(XMLSignature.XMLNS, "ds:DigestMethod"));
                dmEl.setAttribute("Algorithm", digestUri);
                cd.appendChild(xml.createElementNS(XMLSignature.XMLNS, "ds:DigestValue")).setTextContent(
                        b64(MessageDigest.getInstance(jceDigest).digest(c.getEncoded())));
                certEl.appendChild(el(xml, "IssuerSerialV2")).setTextContent(b64(CAdESSigner.issuerSerial(c).getEncoded("DER")));
            }
        }
        ProductionPlace place = SignerInfoImpl.find(props, ProductionPlace.class);
        if (place != null) {
            Element pp = (Element) ssp.appendChild(el(xml, "SignatureProductionPlaceV2"));
            String[][] parts = { { "City", place.getCity() }, { "StreetAddress", place.getStreet() },
                { "StateOrProvince", place.getStateOrProvince() }, { "PostalCode", place.getPostalCode() },
                { "CountryName", place.getCountry() } };
            for (String[] p : parts) {
                if (p[1] != null && !p[1].isEmpty()) {
                    pp.appendChild(el(xml, p[0])).setTextContent(p[1]);
                }
            }
        }
        SignerRole role = SignerInfoImpl.find(props, SignerRole.class);
        if (role != null && !role.getCertifiedRoles().isEmpty()) {
            Element roles = (Element) ssp.appendChild(el(xml, "SignerRoleV2")).appendChild(el(xml, "CertifiedRolesV2"));
            for (CertifiedRole r : role.getCertifiedRoles()) {
                roles.appendChild(el(xml, "CertifiedRole")).appendChild(el(xml, "X509AttributeCertificate"))
                        .setTextContent(b64(r.getAttributeCertificate()));
            }
        }
    }

    /** Timestamps the ds:SignatureValue element (exclusive canonical form) and adds it as unsigned property. */
    private static void timestamp(org.w3c.dom.Document xml, Element qp, String digestUri, SignOptions options) throws Exception {
        Element sv = (Element) xml.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0);
        // the element has only its Id attribute and base64 text, so its canonical form is written directly
        String c14n = "<ds:SignatureValue xmlns:ds=\"" + XMLSignature.XMLNS + "\" Id=\"" + sv.getAttribute("Id") + "\">"
                + sv.getTextContent().replace("\r", "&#xD;") + "</ds:SignatureValue>";
        byte[] token = CAdESSigner.timestamp(options.getDefaultTimestampService(), digestUri, c14n.getBytes(StandardCharsets.UTF_8))
                .getEncoded();
        Element ts = (Element) qp.appendChild(el(xml, "UnsignedProperties")).appendChild(el(xml, "UnsignedSignatureProperties"))
                .appendChild(el(xml, "SignatureTimeStamp"));
        ((Element) ts.appendChild(xml.createElementNS(XMLSignature.XMLNS, "ds:CanonicalizationMethod"))).setAttribute("Algorithm", EXC_C14N);
        ts.appendChild(el(xml, "EncapsulatedTimeStamp")).setTextContent(b64(token));
    }

    private static Element el(org.w3c.dom.Document xml, String name) {
        return xml.createElementNS(XADES, "xades:" + name);
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** A private key that stands for a key resource (EC parameters taken from the certificate). */
    private static final class ResourceKey implements PrivateKey, ECKey {
        private final transient PrivateKeyResource resource;
        private final transient PublicKey publicKey;

        ResourceKey(PrivateKeyResource resource, PublicKey publicKey) {
            this.resource = resource;
            this.publicKey = publicKey;
        }

        @Override
        public String getAlgorithm() {
            return publicKey.getAlgorithm();
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }

        @Override
        public ECParameterSpec getParams() {
            return publicKey instanceof ECPublicKey ? ((ECPublicKey) publicKey).getParams() : null;
        }
    }

    /** JCA provider whose signatures are made by the key resource of a {@link ResourceKey}. */
    private static final class BridgeProvider extends Provider {
        private static final long serialVersionUID = 1L;

        BridgeProvider() {
            super("PrivateKeyResourceBridge", "1.0", "signs through a PrivateKeyResource");
        }

        @Override
        public synchronized Service getService(String type, String algorithm) {
            // no P1363 format: the XML API then converts the DER ECDSA value itself
            if (!"Signature".equals(type) || algorithm.endsWith("P1363Format")) {
                return null;
            }
            return new Service(this, type, algorithm, BridgeSpi.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new BridgeSpi(algorithm);
                }
            };
        }
    }

    private static final class BridgeSpi extends SignatureSpi {
        private String algorithm;
        private PrivateKeyResource resource;
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();

        BridgeSpi(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            if (!(key instanceof ResourceKey)) {
                throw new InvalidKeyException("not a key resource");
            }
            resource = ((ResourceKey) key).resource;
            data.reset();
        }

        @Override
        protected void engineSetParameter(AlgorithmParameterSpec spec) {
            if (spec instanceof PSSParameterSpec) {
                algorithm = ((PSSParameterSpec) spec).getDigestAlgorithm().replace("-", "") + "withRSAandMGF1";
            }
        }

        @Override
        protected void engineUpdate(byte b) {
            data.write(b);
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) {
            data.write(b, off, len);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            try {
                return resource.sign(algorithm, data.toByteArray());
            } catch (CoreException e) {
                throw new SignatureException(e.getMessage(), e);
            }
        }

        @Override
        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            throw new InvalidKeyException("sign only");
        }

        @Override
        protected boolean engineVerify(byte[] sig) throws SignatureException {
            throw new SignatureException("sign only");
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new InvalidParameterException(param);
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new InvalidParameterException(param);
        }
    }
}
