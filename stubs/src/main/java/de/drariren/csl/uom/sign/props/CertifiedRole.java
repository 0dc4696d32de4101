// Stand-in for the maker's signature library (no registry serves it): a role certified by an attribute certificate.
package de.drariren.csl.uom.sign.props;

public class CertifiedRole implements SignatureProperty {
    private final byte[] attributeCertificate;

    /** @param attributeCertificate DER encoded X.509 attribute certificate */
    public CertifiedRole(byte[] attributeCertificate) {
        this.attributeCertificate = attributeCertificate;
    }

    public byte[] getAttributeCertificate() {
        return attributeCertificate;
    }
}
