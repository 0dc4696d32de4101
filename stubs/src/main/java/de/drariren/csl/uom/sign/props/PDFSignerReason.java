// Stand-in for the maker's signature library (no registry serves it): the reason of a PDF signature.
package de.drariren.csl.uom.sign.props;

public class PDFSignerReason implements SignatureProperty {
    private final String reason;

    public PDFSignerReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
