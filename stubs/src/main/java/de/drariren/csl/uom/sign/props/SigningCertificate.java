// Stand-in for the maker's signature library (no registry serves it): asks for the signing-certificate(-v2) reference.
package de.drariren.csl.uom.sign.props;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class SigningCertificate implements SignatureProperty {
    private String digestAlgorithmURI;
    private final List<X509Certificate> certificates = new ArrayList<>();

    /** @param uri XML digest algorithm URI of the certificate digests */
    public void setDigestAlgorithmURI(String uri) {
        this.digestAlgorithmURI = uri;
    }

    /** @return the set URI, SHA-256 if none was set */
    public String getDigestAlgorithmURI() {
        return digestAlgorithmURI == null ? "http://www.w3.org/2001/04/xmlenc#sha256" : digestAlgorithmURI;
    }

    /** The signer's certificate first. */
    public void addCertificate(X509Certificate certificate) {
        certificates.add(certificate);
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }
}
