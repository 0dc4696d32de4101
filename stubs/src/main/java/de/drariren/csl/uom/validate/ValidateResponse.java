// Stand-in for the maker's signature library (no registry serves it): the answer of a validation.
package de.drariren.csl.uom.validate;

import de.drariren.csl.uom.Response;
import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;

import java.util.Date;

public class ValidateResponse implements Response<ObjectValidationResult> {
    private final ObjectValidationResult document;
    private final Date validationDate;

    public ValidateResponse(ObjectValidationResult document, Date validationDate) {
        this.document = document;
        this.validationDate = validationDate;
    }

    /**
     * @param includedDocuments whether documents inside containers count
     * @return null if nothing in the document could be validated (no signature, no certificate)
     */
    public CumulatedValidationResult getOverallResult(boolean includedDocuments) {
        MajorTotalResult major = document.getMajor(includedDocuments);
        return major == MajorTotalResult.NOT_VALIDATED ? null : new CumulatedValidationResult(major);
    }

    /** @return the result of the validated document (a PAdESDocumentValidationResult for PDFs) */
    public ObjectValidationResult getDocumentValidationResult() {
        return document;
    }

    public Date getValidationDate() {
        return validationDate;
    }
}
