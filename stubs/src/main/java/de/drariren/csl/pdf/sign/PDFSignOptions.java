// Stand-in for the maker's signature library (no registry serves it): PDF-specific sign options.
package de.drariren.csl.pdf.sign;

import de.drariren.csl.uom.sign.SignOptions;

public interface PDFSignOptions {
    /** @return the visible signature, null for an invisible one */
    PDFVisualSignatureDetails getVisualSignatureDetails();

    String getSignerReason();

    String getSignerLocation();

    /** @return the name of an existing empty signature field to sign, or null for a new field */
    String getSignatureFieldName();

    /** @return options that are the given ones and also these PDF options */
    SignOptions merge(SignOptions options);
}
