// Stand-in for the maker's signature library (no registry serves it): one signer's key, algorithm and properties.
package de.drariren.csl.uom.sign.impl;

import java.util.ArrayList;
import java.util.List;

import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.sign.SignerInfo;
import de.drariren.csl.uom.sign.props.SignatureProperty;

public class SignerInfoImpl implements SignerInfo {
    private final String signatureAlgorithmURI;
    private final PrivateKeyResource key;
    private final List<SignatureProperty> signedProperties;
    private final List<SignatureProperty> unsignedProperties;

    public SignerInfoImpl(String signatureAlgorithmURI, PrivateKeyResource key, List<SignatureProperty> signedProperties,
            List<SignatureProperty> unsignedProperties) {
        this.signatureAlgorithmURI = signatureAlgorithmURI;
        this.key = key;
        this.signedProperties = new ArrayList<>(signedProperties);
        this.unsignedProperties = new ArrayList<>(unsignedProperties);
    }

    @Override
    public String getSignatureAlgorithmURI() {
        return signatureAlgorithmURI;
    }

    @Override
    public PrivateKeyResource getKey() {
        return key;
    }

    /** @return the live list; properties added to it are signed */
    @Override
    public List<SignatureProperty> getSignedProperties() {
        return signedProperties;
    }

    @Override
    public List<SignatureProperty> getUnsignedProperties() {
        return unsignedProperties;
    }

    /** @return the first property of the given class in the list, or null */
    public static <T extends SignatureProperty> T find(List<SignatureProperty> props, Class<T> type) {
        for (SignatureProperty p : props) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }
}
