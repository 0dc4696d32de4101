// Stand-in for the maker's signature library (no registry serves it): the answer every sign plugin returns.
package de.drariren.csl.uom.core;

import de.drariren.csl.uom.SignedData;
import de.drariren.csl.uom.SignedDataResponse;

public class SignedDataResponseImpl implements SignedDataResponse {
    private final SignedData signedData;

    public SignedDataResponseImpl(SignedData signedData) {
        this.signedData = signedData;
    }

    @Override
    public SignedData getSignedData() {
        return signedData;
    }
}
