// Stand-in for a customer add-on of the maker's signature library (no registry serves it): are all signatures valid?
package de.drariren.gcf.csl.report;

import de.drariren.csl.uom.validate.ResultInterpreter;
import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;

/** Failed as soon as one signature (or checked certificate) failed; indeterminate if one is. */
public class AllSignaturesCheck implements ResultInterpreter {
    private MajorTotalResult major = MajorTotalResult.NOT_VALIDATED;

    @Override
    public CumulatedValidationResult getInterpretedResult(ObjectValidationResult result) {
        MajorTotalResult own = result.getMajor();
        major = MajorTotalResult.max(major, own);
        return new CumulatedValidationResult(own);
    }

    @Override
    public MajorTotalResult getMajorTotalResult() {
        return major;
    }
}
