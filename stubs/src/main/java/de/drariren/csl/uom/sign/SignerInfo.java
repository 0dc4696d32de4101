// Stand-in for the maker's signature library (no registry serves it): what one signer contributes.
package de.drariren.csl.uom.sign;

import java.util.List;

import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.sign.props.SignatureProperty;

public interface SignerInfo {
    /** @return an XML-DSig signature algorithm URI */
    String getSignatureAlgorithmURI();

    PrivateKeyResource getKey();

    List<SignatureProperty> getSignedProperties();

    List<SignatureProperty> getUnsignedProperties();
}
