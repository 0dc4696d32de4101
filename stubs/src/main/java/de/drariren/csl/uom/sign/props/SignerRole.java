// Stand-in for the maker's signature library (no registry serves it): the signer's certified roles.
package de.drariren.csl.uom.sign.props;

import java.util.List;

public class SignerRole implements SignatureProperty {
    private final List<CertifiedRole> certifiedRoles;

    /** @param signed not used: certified roles are always written as signed attributes */
    public SignerRole(boolean signed, CertifiedRole... certifiedRoles) {
        this.certifiedRoles = List.of(certifiedRoles);
    }

    public List<CertifiedRole> getCertifiedRoles() {
        return certifiedRoles;
    }
}
