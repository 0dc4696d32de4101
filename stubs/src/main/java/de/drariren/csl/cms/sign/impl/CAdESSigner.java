// Stand-in for the maker's signature library (no registry serves it): CAdES core shared by the CMS and PDF plugins.
package de.drariren.csl.cms.sign.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.esf.SignerLocation;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AttributeCertificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.CollectionStore;

import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;
import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.res.TimestampServiceResource;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignerInfo;
import de.drariren.csl.uom.sign.impl.SignerInfoImpl;
import de.drariren.csl.uom.sign.props.CertifiedRole;
import de.drariren.csl.uom.sign.props.ProductionPlace;
import de.drariren.csl.uom.sign.props.SignatureProperty;
import de.drariren.csl.uom.sign.props.SignatureTimestamp;
import de.drariren.csl.uom.sign.props.SignerRole;
import de.drariren.csl.uom.sign.props.SigningCertificate;
import de.drariren.csl.uom.sign.props.SigningTime;

/** Makes CAdES signatures (BouncyCastle) with the keys, properties and timestamp service of sign options. */
public final class CAdESSigner {
    private static final XMLOIDJCEAlgorithmMapper MAPPER = XMLOIDJCEAlgorithmMapper.getMapper();

    private CAdESSigner() {
    }

    /**
     * Signs the content once per signer info of the options.
     *
     * @param content read once; kept in the result only if encapsulate
     * @param existing signature whose signers, certificates and CRLs are kept beside the new ones, or null
     * @param pades true for a PDF signature: no signing-time attribute (the PDF carries the time)
     * @throws CoreException with the original failure as cause
     */
    public static CMSSignedData sign(SignOptions options, InputStream content, boolean encapsulate, CMSSignedData existing,
            boolean pades) throws CoreException {
        try {
            DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            Set<X509CertificateHolder> certs = new LinkedHashSet<>();
            for (SignerInfo info : options.getSignerInfos()) {
                PrivateKeyResource key = info.getKey();
                List<SignatureProperty> props = info.getSignedProperties();
                boolean signingTime = !pades && SignerInfoImpl.find(props, SigningTime.class) != null;
                AttributeTable extra = new AttributeTable(signedAttributes(props));
                CMSAttributeTableGenerator attrs = params -> {
                    AttributeTable t = new DefaultSignedAttributeTableGenerator(extra).getAttributes(params);
                    return signingTime ? t : t.remove(CMSAttributes.signingTime);
                };
                gen.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(digests).setSignedAttributeGenerator(attrs).build(
                        contentSigner(key, info.getSignatureAlgorithmURI()), new JcaX509CertificateHolder(key.getCertificate().certificate())));
                for (X509Certificate c : key.getCertificateChain()) {
                    certs.add(new JcaX509CertificateHolder(c));
                }
            }
            gen.addCertificates(new CollectionStore<>(certs));
            CMSSignedData signed = addTimestamps(gen.generate(new StreamContent(content), encapsulate), options);
            if (existing == null) {
                return signed;
            }
            List<SignerInformation> signers = new ArrayList<>(existing.getSignerInfos().getSigners());
            signers.addAll(signed.getSignerInfos().getSigners());
            certs.addAll(existing.getCertificates().getMatches(null));
            signed = CMSSignedData.replaceSigners(signed, new SignerInformationStore(signers));
            return CMSSignedData.replaceCertificatesAndCRLs(signed, new CollectionStore<>(certs), existing.getAttributeCertificates(),
                    existing.getCRLs());
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("CMS signature failed: " + e.getMessage(), e);
        }
    }

    private static ASN1EncodableVector signedAttributes(List<SignatureProperty> props) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        SigningCertificate sc = SignerInfoImpl.find(props, SigningCertificate.class);
        if (sc != null && !sc.getCertificates().isEmpty()) {
            String[] digest = MAPPER.mapXMLDigest(sc.getDigestAlgorithmURI());
            List<ESSCertIDv2> ids = new ArrayList<>();
            for (X509Certificate c : sc.getCertificates()) {
                ids.add(new ESSCertIDv2(new AlgorithmIdentifier(new ASN1ObjectIdentifier(digest[1])),
                        MessageDigest.getInstance(digest[0]).digest(c.getEncoded()), issuerSerial(c)));
            }
            v.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                    new DERSet(new SigningCertificateV2(ids.toArray(new ESSCertIDv2[0])))));
        }
        SignerRole role = SignerInfoImpl.find(props, SignerRole.class);
        if (role != null && !role.getCertifiedRoles().isEmpty()) {
            ASN1EncodableVector roles = new ASN1EncodableVector();
            for (CertifiedRole r : role.getCertifiedRoles()) {
                roles.add(new DERTaggedObject(1, AttributeCertificate.getInstance(r.getAttributeCertificate())));
            }
            v.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_signerAttr, new DERSet(new DERSequence(roles))));
        }
        ProductionPlace place = SignerInfoImpl.find(props, ProductionPlace.class);
        if (place != null) {
            ASN1EncodableVector postal = new ASN1EncodableVector();
            for (String s : new String[] { place.getStreet(), place.getPostalCode(), place.getStateOrProvince() }) {
                if (s != null && !s.isEmpty()) {
                    postal.add(new DERUTF8String(s));
                }
            }
            v.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_signerLocation, new DERSet(new SignerLocation(
                    utf8(place.getCountry()), utf8(place.getCity()), postal.size() == 0 ? null : new DERSequence(postal)))));
        }
        return v;
    }

    private static DERUTF8String utf8(String s) {
        return s == null || s.isEmpty() ? null : new DERUTF8String(s);
    }

    /** Adds the requested signature timestamps to the (new) signers. */
    private static CMSSignedData addTimestamps(CMSSignedData signed, SignOptions options) throws Exception {
        List<SignerInformation> signers = new ArrayList<>();
        for (SignerInformation si : signed.getSignerInfos()) {
            SignerInfo info = infoOf(options, si);
            SignatureTimestamp st = SignerInfoImpl.find(info.getUnsignedProperties(), SignatureTimestamp.class);
            if (st != null) {
                TimeStampToken token = timestamp(options.getDefaultTimestampService(), st.getDigestAlgorithmURI(), si.getSignature());
                si = SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(new Attribute(
                        PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(token.toCMSSignedData().toASN1Structure()))));
            }
            signers.add(si);
        }
        return CMSSignedData.replaceSigners(signed, new SignerInformationStore(signers));
    }

    private static SignerInfo infoOf(SignOptions options, SignerInformation si) throws Exception {
        for (SignerInfo info : options.getSignerInfos()) {
            if (si.getSID().match(new JcaX509CertificateHolder(info.getKey().getCertificate().certificate()))) {
                return info;
            }
        }
        throw new IllegalStateException("signer without signer info");
    }

    /**
     * Asks the timestamp service for a token over the digest of a signature value.
     *
     * @param data the signature value (or its canonical form), digested with digestURI
     * @throws CoreException if there is no service, no token or a token for other data
     */
    public static TimeStampToken timestamp(TimestampServiceResource service, String digestURI, byte[] data)
            throws CoreException {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance(MAPPER.mapXMLDigest(digestURI)[0]).digest(data);
        } catch (Exception e) {
            throw new CoreException(e);
        }
        if (service == null) {
            throw new CoreException("signature timestamp requested but no timestamp service set");
        }
        TimeStampToken token = service.getTimeStamp(digestURI, digest);
        if (token == null) {
            throw new CoreException("no timestamp received");
        }
        if (!Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(), digest)) {
            throw new CoreException("timestamp does not cover the signature value");
        }
        return token;
    }

    /** @return the ESS/XAdES issuer-serial of a certificate */
    public static IssuerSerial issuerSerial(X509Certificate c) {
        return new IssuerSerial(new GeneralNames(new GeneralName(X500Name.getInstance(c.getIssuerX500Principal().getEncoded()))),
                c.getSerialNumber());
    }

    /** A content signer that hands the signed attributes to the key resource. */
    private static ContentSigner contentSigner(PrivateKeyResource key, String signatureURI) throws CoreException {
        String jce = MAPPER.mapXMLAlgorithmJCE(signatureURI);
        if (jce == null) {
            throw new CoreException("unsupported signature algorithm " + signatureURI);
        }
        AlgorithmIdentifier algId = new DefaultSignatureAlgorithmIdentifierFinder().find(jce);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        return new ContentSigner() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algId;
            }

            @Override
            public OutputStream getOutputStream() {
                return buf;
            }

            @Override
            public byte[] getSignature() {
                try {
                    return key.sign(jce, buf.toByteArray());
                } catch (CoreException e) {
                    throw new RuntimeOperatorException("signing failed: " + e.getMessage(), e);
                }
            }
        };
    }

    /** Content read once from a stream. */
    private static final class StreamContent implements CMSTypedData {
        private final InputStream in;

        StreamContent(InputStream in) {
            this.in = in;
        }

        @Override
        public ASN1ObjectIdentifier getContentType() {
            return CMSObjectIdentifiers.data;
        }

        @Override
        public void write(OutputStream out) throws IOException {
            in.transferTo(out);
        }

        @Override
        public Object getContent() {
            return in;
        }
    }
}
