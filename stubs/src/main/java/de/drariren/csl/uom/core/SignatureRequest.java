// Stand-in for the maker's signature library (no registry serves it): a sign request.
package de.drariren.csl.uom.core;

import java.util.List;

import de.drariren.csl.uom.DataToBeSigned;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignRequest;

public class SignatureRequest implements SignRequest {
    private final SignOptions options;
    private final List<DataToBeSigned> data;

    public SignatureRequest(SignOptions options, List<DataToBeSigned> data) {
        this.options = options;
        this.data = data;
    }

    @Override
    public SignOptions getOptions() {
        return options;
    }

    @Override
    public List<DataToBeSigned> getDataToBeSigned() {
        return data;
    }
}
