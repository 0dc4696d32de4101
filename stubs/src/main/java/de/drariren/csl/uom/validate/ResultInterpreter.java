// Stand-in for the maker's signature library (no registry serves it): a rule applied to a validation result.
package de.drariren.csl.uom.validate;

import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;

public interface ResultInterpreter {
    /** Applies the rule to one validated document and remembers the outcome. */
    CumulatedValidationResult getInterpretedResult(ObjectValidationResult result);

    /** @return the worst outcome of all documents seen so far; NOT_VALIDATED if none */
    MajorTotalResult getMajorTotalResult();
}
