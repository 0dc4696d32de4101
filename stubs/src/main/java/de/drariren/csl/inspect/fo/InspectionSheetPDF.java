// Stand-in for the maker's signature library (no registry serves it): inspection sheet as a PDF of text pages
// (drawn with PDFBox in place of the original XSL-FO rendering).
package de.drariren.csl.inspect.fo;

import de.drariren.csl.inspect.InspectionSheet;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.validate.svp.ObjectValidationResult;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class InspectionSheetPDF extends InspectionSheet {
    private static final float MARGIN = 50;
    private static final int WRAP = 100;

    private PDDocument pdf;
    private PDPageContentStream stream;
    private float y;

    public InspectionSheetPDF(Locale locale) {
        super(locale);
    }

    @Override
    protected void write(ValidateResponse response, OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            pdf = document;
            y = 0;
            line(label("title"), PDType1Font.HELVETICA_BOLD, 16, 0);
            rows(header(response), 0);
            if (!summary().isEmpty()) {
                line(label("summary"), PDType1Font.HELVETICA_BOLD, 12, 0);
                rows(summary(), 0);
            }
            ObjectValidationResult result = response.getDocumentValidationResult();
            for (ObjectValidationResult child : result.getChildren()) {
                section(child, 0);
            }
            if (!result.getChecks().isEmpty()) {
                rows(rows(result), 0);
            }
            stream.close();
            document.save(out);
        } finally {
            stream = null;
            pdf = null;
        }
    }

    private void section(ObjectValidationResult result, int indent) throws IOException {
        line(title(result), PDType1Font.HELVETICA_BOLD, 11, indent);
        rows(rows(result), indent + 1);
        for (ObjectValidationResult child : result.getChildren()) {
            section(child, indent + 1);
        }
    }

    private void rows(List<String[]> rows, int indent) throws IOException {
        for (String[] row : rows) {
            line(row[0] + ": " + row[1], PDType1Font.HELVETICA, 10, indent);
        }
    }

    /** Writes text wrapped at WRAP characters, starting a new page when the current one is full. */
    private void line(String text, PDFont font, float size, int indent) throws IOException {
        String rest = printable(text);
        do {
            String part = rest.length() > WRAP ? rest.substring(0, WRAP) : rest;
            rest = rest.substring(part.length());
            if (y < MARGIN + size) {
                if (stream != null) {
                    stream.close();
                }
                PDPage page = new PDPage(PDRectangle.A4);
                pdf.addPage(page);
                stream = new PDPageContentStream(pdf, page);
                y = page.getMediaBox().getHeight() - MARGIN;
            }
            y -= size * 1.4f;
            stream.beginText();
            stream.setFont(font, size);
            stream.newLineAtOffset(MARGIN + indent * 15, y);
            stream.showText(part);
            stream.endText();
        } while (!rest.isEmpty());
    }

    /** The standard fonts know Latin-1 letters only. */
    private static String printable(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c < ' ' ? ' ' : c > 0xFF || (c >= 0x7F && c < 0xA0) ? '?' : c);
        }
        return sb.toString();
    }
}
