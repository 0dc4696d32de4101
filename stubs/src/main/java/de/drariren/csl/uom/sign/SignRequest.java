// Stand-in for the maker's signature library (no registry serves it): a sign request (options + documents).
package de.drariren.csl.uom.sign;

import java.util.List;

import de.drariren.csl.uom.DataToBeSigned;

public interface SignRequest {
    SignOptions getOptions();

    List<DataToBeSigned> getDataToBeSigned();
}
