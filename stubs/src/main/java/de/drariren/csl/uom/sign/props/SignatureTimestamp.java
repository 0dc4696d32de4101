// Stand-in for the maker's signature library (no registry serves it): asks for a timestamp over the signature value.
package de.drariren.csl.uom.sign.props;

public class SignatureTimestamp implements SignatureProperty {
    private final String digestAlgorithmURI;

    /** @param digestAlgorithmURI XML digest URI of the message imprint */
    public SignatureTimestamp(String digestAlgorithmURI) {
        this.digestAlgorithmURI = digestAlgorithmURI;
    }

    public String getDigestAlgorithmURI() {
        return digestAlgorithmURI;
    }
}
