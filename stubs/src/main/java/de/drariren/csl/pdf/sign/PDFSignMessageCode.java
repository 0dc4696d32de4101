// Stand-in for the maker's signature library (no registry serves it): why a PDF signature could not be prepared.
package de.drariren.csl.pdf.sign;

public enum PDFSignMessageCode {
    /** the text does not fit into the signature rectangle */
    PDF_NOT_ENOUGH_SPACE_FOR_VIS_SIG,
    /** the named signature field is missing or already signed */
    PDF_SIGNATURE_FIELD_NOT_USABLE
}
