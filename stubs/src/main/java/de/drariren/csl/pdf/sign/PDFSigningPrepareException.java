// Stand-in for the maker's signature library (no registry serves it): a PDF signature that cannot be placed.
package de.drariren.csl.pdf.sign;

import de.drariren.csl.uom.CoreException;

public class PDFSigningPrepareException extends CoreException {
    private final PDFSignMessageCode messageCode;

    public PDFSigningPrepareException(PDFSignMessageCode messageCode, String message) {
        super(message);
        this.messageCode = messageCode;
    }

    public PDFSignMessageCode getMessageCode() {
        return messageCode;
    }
}
