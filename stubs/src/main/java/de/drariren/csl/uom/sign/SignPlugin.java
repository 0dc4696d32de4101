// Stand-in for the maker's signature library (no registry serves it): a plugin that signs a request.
package de.drariren.csl.uom.sign;

import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Plugin;
import de.drariren.csl.uom.SignedDataResponse;
import de.drariren.csl.uom.util.EnviromentImpl;

public interface SignPlugin extends Plugin {
    /** @return a SignedDataResponseImpl */
    SignedDataResponse sign(SignRequest request, EnviromentImpl env) throws CoreException;
}
