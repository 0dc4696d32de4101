// Stand-in for the maker's signature library (no registry serves it): reads a PDF's pages and signature fields, adds empty fields.
package de.drariren.csl.pdf.sign.impl.pdfbox.metadata;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.PDFRenderer;

/** An open PDF (kept open until close()). */
public class PDFMetaData implements Closeable {
    private final PDDocument document;
    private final PDFRenderer renderer;
    private final Set<COSDictionary> changed = new HashSet<>();

    /** @throws IOException "document is encrypted" for an encrypted PDF, "document can not be read. Not pdf? ..." else */
    public PDFMetaData(InputStream in) throws IOException {
        document = load(in.readAllBytes());
        renderer = new PDFRenderer(document);
    }

    /** Loads a PDF that is neither encrypted nor broken, with the messages callers look for. */
    public static PDDocument load(byte[] data) throws IOException {
        PDDocument doc;
        try {
            doc = PDDocument.load(data);
        } catch (InvalidPasswordException e) {
            throw new IOException("document is encrypted", e);
        } catch (IOException e) {
            throw new IOException("document can not be read. Not pdf? " + e.getMessage(), e);
        }
        if (doc.isEncrypted()) {
            doc.close();
            throw new IOException("document is encrypted");
        }
        return doc;
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    /** @return the pages with their signature fields as the document is now */
    public List<Page> getPages() throws IOException {
        List<Page> pages = new ArrayList<>();
        for (PDPage p : document.getPages()) {
            pages.add(new Page(renderer, pages.size() + 1, p.getCropBox(), rotation(p)));
        }
        PDAcroForm form = document.getDocumentCatalog().getAcroForm();
        for (PDField field : form == null ? List.<PDField>of() : form.getFieldTree()) {
            if (!(field instanceof PDSignatureField)) {
                continue;
            }
            for (PDAnnotationWidget widget : field.getWidgets()) {
                int index = pageIndex(document, widget);
                PDRectangle r = widget.getRectangle();
                if (index < 0 || r == null || r.getWidth() == 0 || r.getHeight() == 0) {
                    continue; // invisible
                }
                PDRectangle crop = document.getPage(index).getCropBox();
                SignatureField sf = new SignatureField(r.getLowerLeftX() - crop.getLowerLeftX(),
                        crop.getUpperRightY() - r.getUpperRightY(), r.getWidth(), r.getHeight());
                sf.setPageNo(index + 1);
                sf.setFieldName(field.getFullyQualifiedName());
                sf.setUsableForSigning(((PDSignatureField) field).getSignature() == null);
                pages.get(index).signatureFields.add(sf);
            }
        }
        return pages;
    }

    /** @return /Rotate of the page as 0, 90, 180 or 270 */
    public static int rotation(PDPage page) {
        return (page.getRotation() % 360 + 360) % 360;
    }

    /** @return index from 0 of the page holding the widget, -1 if none */
    public static int pageIndex(PDDocument doc, PDAnnotationWidget widget) throws IOException {
        if (widget.getPage() != null) {
            return doc.getPages().indexOf(widget.getPage());
        }
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            for (PDAnnotation a : doc.getPage(i).getAnnotations()) {
                if (a.getCOSObject() == widget.getCOSObject()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Adds an empty signature field at the field's place on its page. */
    public void addSignatureField(SignatureField field) throws IOException {
        PDDocumentCatalog catalog = document.getDocumentCatalog();
        PDAcroForm form = catalog.getAcroForm();
        if (form == null) {
            form = new PDAcroForm(document);
            catalog.setAcroForm(form);
        }
        PDPage page = document.getPage(field.getPageNo() - 1);
        PDRectangle crop = page.getCropBox();
        PDSignatureField sig = new PDSignatureField(form);
        sig.setPartialName(field.getFieldName());
        PDAnnotationWidget widget = sig.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(crop.getLowerLeftX() + field.getX(),
                crop.getUpperRightY() - field.getY() - field.getHeight(), field.getWidth(), field.getHeight()));
        widget.setPage(page);
        widget.setPrinted(true);
        List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
        annotations.add(widget);
        page.setAnnotations(annotations);
        List<PDField> fields = new ArrayList<>(form.getFields());
        fields.add(sig);
        form.setFields(fields);
        changed.add(catalog.getCOSObject());
        changed.add(form.getCOSObject());
        changed.add(page.getCOSObject());
    }

    /** Writes the document as an incremental update, so existing signatures stay valid. */
    public void saveFile(OutputStream out) throws IOException {
        document.saveIncremental(out, changed);
    }

    @Override
    public void close() throws IOException {
        document.close();
    }
}
