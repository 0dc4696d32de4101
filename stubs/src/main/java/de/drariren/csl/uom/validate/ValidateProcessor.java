// Stand-in for the maker's signature library (no registry serves it): validates signed data.
package de.drariren.csl.uom.validate;

import de.drariren.csl.request.ValidationRequest;
import de.drariren.csl.uom.CoreException;

public interface ValidateProcessor {
    ValidateResponse validate(ValidationRequest request) throws CoreException;
}
