// Stand-in for the maker's signature library (no registry serves it): font family of a visible PDF signature (PDF standard fonts).
package de.drariren.csl.pdf.sign.impl.visual;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

public enum FontEnum {
    TIMES(PDType1Font.TIMES_ROMAN), HELVETICA(PDType1Font.HELVETICA), COURIER(PDType1Font.COURIER);

    private final PDType1Font font;

    FontEnum(PDType1Font font) {
        this.font = font;
    }

    public PDType1Font getFont() {
        return font;
    }
}
