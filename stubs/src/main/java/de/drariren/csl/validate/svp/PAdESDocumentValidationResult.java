// Stand-in for the maker's signature library (no registry serves it): the result of validating a PDF document.
package de.drariren.csl.validate.svp;

public class PAdESDocumentValidationResult extends ObjectValidationResult {
    private boolean wholeDocumentSigned;

    public PAdESDocumentValidationResult(String name) {
        super(Kind.DOCUMENT, name);
        setFormat("PAdES");
    }

    /** @return true if a signature covers the file up to its last byte (no unsigned update after it) */
    public boolean isWholeDocumentSigned() {
        return wholeDocumentSigned;
    }

    public void setWholeDocumentSigned(boolean wholeDocumentSigned) {
        this.wholeDocumentSigned = wholeDocumentSigned;
    }
}
