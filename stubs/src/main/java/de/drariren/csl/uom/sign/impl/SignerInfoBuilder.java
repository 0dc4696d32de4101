// Stand-in for the maker's signature library (no registry serves it): builder of a signer info.
package de.drariren.csl.uom.sign.impl;

import java.util.ArrayList;
import java.util.List;

import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.sign.props.SignatureProperty;

public class SignerInfoBuilder {
    private String signatureAlgorithmURI;
    private PrivateKeyResource key;
    private final List<SignatureProperty> signed = new ArrayList<>();
    private final List<SignatureProperty> unsigned = new ArrayList<>();

    /** @param uri an XML-DSig signature algorithm URI */
    public void setSignatureAlgorithmURI(String uri) {
        this.signatureAlgorithmURI = uri;
    }

    public void setKey(PrivateKeyResource key) {
        this.key = key;
    }

    public void addSignedProperty(SignatureProperty property) {
        signed.add(property);
    }

    public void addUnsignedProperty(SignatureProperty property) {
        unsigned.add(property);
    }

    public SignerInfoImpl build() {
        return new SignerInfoImpl(signatureAlgorithmURI, key, signed, unsigned);
    }
}
