// Stand-in for a customer add-on of the maker's signature library (no registry serves it): is the whole PDF signed?
package de.drariren.gcf.csl.report;

import de.drariren.csl.uom.validate.ResultInterpreter;
import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;
import de.drariren.csl.validate.svp.PAdESDocumentValidationResult;

/**
 * Failed for a signed PDF with content after its last signature (an unsigned incremental update);
 * not validated for other documents and for PDFs without signatures.
 */
public class WholeDocumentSignedCheck implements ResultInterpreter {
    private MajorTotalResult major = MajorTotalResult.NOT_VALIDATED;

    @Override
    public CumulatedValidationResult getInterpretedResult(ObjectValidationResult result) {
        MajorTotalResult own = MajorTotalResult.NOT_VALIDATED;
        if (result instanceof PAdESDocumentValidationResult && !result.getChildren().isEmpty()) {
            own = ((PAdESDocumentValidationResult) result).isWholeDocumentSigned() ? MajorTotalResult.TOTAL_PASSED
                    : MajorTotalResult.TOTAL_FAILED;
        }
        major = MajorTotalResult.max(major, own);
        return new CumulatedValidationResult(own);
    }

    @Override
    public MajorTotalResult getMajorTotalResult() {
        return major;
    }
}
