// Stand-in for the maker's signature library (no registry serves it): one page of a PDF (size, rotation, fields, rendering).
package de.drariren.csl.pdf.sign.impl.pdfbox.metadata;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Page {
    private final PDFRenderer renderer;
    private final int pageNumber;
    private final PDRectangle cropBox;
    private final int rotation;
    final List<SignatureField> signatureFields = new ArrayList<>();

    Page(PDFRenderer renderer, int pageNumber, PDRectangle cropBox, int rotation) {
        this.renderer = renderer;
        this.pageNumber = pageNumber;
        this.cropBox = cropBox;
        this.rotation = rotation;
    }

    /** @return page number from 1 */
    public int getPageNumber() {
        return pageNumber;
    }

    public PDRectangle getCropBox() {
        return cropBox;
    }

    /** @return /Rotate of the page: 0, 90, 180 or 270 (clockwise) */
    public int getRotation() {
        return rotation;
    }

    /** @return the signature fields whose widget is on this page */
    public List<SignatureField> getSignatureFields() {
        return signatureFields;
    }

    /**
     * Renders the page as shown (crop box, rotation applied).
     *
     * @param scale 1 = 72 dpi
     */
    public BufferedImage generatePage(ImageType type, float scale) throws IOException {
        return renderer.renderImage(pageNumber - 1, scale, type);
    }
}
