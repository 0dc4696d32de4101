// Stand-in for the maker's signature library (no registry serves it): PAdES sign plugin (PDFBox + the CAdES core).
package de.drariren.csl.pdf.sign.impl.pdfbox;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import de.drariren.csl.cms.sign.impl.CAdESSigner;
import de.drariren.csl.pdf.sign.PDFSignMessageCode;
import de.drariren.csl.pdf.sign.PDFSignOptions;
import de.drariren.csl.pdf.sign.PDFSigningPrepareException;
import de.drariren.csl.pdf.sign.PDFVisualSignatureDetails;
import de.drariren.csl.pdf.sign.VisibleSignatureLayout;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.SignedDataResponse;
import de.drariren.csl.uom.core.SignedDataResponseImpl;
import de.drariren.csl.uom.core.impl.SimpleSignedData;
import de.drariren.csl.uom.impl.UnparsedDocument;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignPlugin;
import de.drariren.csl.uom.sign.SignRequest;
import de.drariren.csl.uom.sign.SignerInfo;
import de.drariren.csl.uom.sign.impl.SignerInfoImpl;
import de.drariren.csl.uom.sign.props.PDFSignerReason;
import de.drariren.csl.uom.sign.props.ProductionPlace;
import de.drariren.csl.uom.util.EnviromentImpl;

/**
 * Signs a PDF (PAdES, ETSI.CAdES.detached) as an incremental update. Options that are also {@link PDFSignOptions}
 * give reason, location and the visible signature: in the named empty field, or in a new field at the given
 * rectangle. Otherwise the signature is invisible and reason/location come from the signer's properties. The
 * signature document of the answer is the whole signed PDF.
 */
public class PDFSignPluginImpl implements SignPlugin {
    private static final int SIGNATURE_SIZE = 0x8000;
    private static final float PAD = 2f;
    private static final float LEADING = 1.2f;
    private static final float MIN_FONT_SIZE = 4f;

    @Override
    public SignedDataResponse sign(SignRequest request, EnviromentImpl env) throws CoreException {
        SignOptions options = request.getOptions();
        Document doc = request.getDataToBeSigned().get(0).getDocument();
        options.checkInput(doc);
        PDFSignOptions pdf = options instanceof PDFSignOptions ? (PDFSignOptions) options : null;
        SignerInfo info = options.getSignerInfos().get(0);
        String signer = commonName(info.getKey().getCertificate().certificate());
        try (InputStream in = doc.getInputStream(); PDDocument pd = PDFMetaData.load(in.readAllBytes());
                SignatureOptions so = new SignatureOptions()) {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
            sig.setName(signer);
            Calendar now = Calendar.getInstance();
            sig.setSignDate(now);
            if (pdf != null) {
                sig.setReason(pdf.getSignerReason());
                sig.setLocation(pdf.getSignerLocation());
                place(pd, sig, so, pdf, signer, now.getTime());
            } else {
                PDFSignerReason reason = SignerInfoImpl.find(info.getSignedProperties(), PDFSignerReason.class);
                ProductionPlace place = SignerInfoImpl.find(info.getSignedProperties(), ProductionPlace.class);
                sig.setReason(reason == null ? null : reason.getReason());
                sig.setLocation(place == null ? null : place.getCity());
                // PAdES keeps the place in /Location, not as a CMS signer-location attribute
                info.getSignedProperties().remove(place);
            }
            so.setPreferredSignatureSize(SIGNATURE_SIZE);
            pd.addSignature(sig, so);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ExternalSigningSupport external = pd.saveIncrementalForExternalSigning(out);
            external.setSignature(CAdESSigner.sign(options, external.getContent(), false, null, true).getEncoded(ASN1Encoding.DER));
            return new SignedDataResponseImpl(new SimpleSignedData(
                    new UnparsedDocument(doc.getId(), doc.getName(), out.toByteArray(), "application/pdf")));
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("PDF signature failed: " + e.getMessage(), e);
        }
    }

    /** Chooses the field (existing by name or new) and sets the visible appearance. */
    private static void place(PDDocument pd, PDSignature sig, SignatureOptions so, PDFSignOptions pdf, String signer, Date time)
            throws IOException, PDFSigningPrepareException {
        PDFVisualSignatureDetails details = pdf.getVisualSignatureDetails();
        PDRectangle rect;
        int pageIndex;
        if (pdf.getSignatureFieldName() != null) {
            PDAcroForm form = pd.getDocumentCatalog().getAcroForm();
            PDField field = form == null ? null : form.getField(pdf.getSignatureFieldName());
            if (!(field instanceof PDSignatureField) || ((PDSignatureField) field).getSignature() != null) {
                throw new PDFSigningPrepareException(PDFSignMessageCode.PDF_SIGNATURE_FIELD_NOT_USABLE,
                        "no empty signature field " + pdf.getSignatureFieldName());
            }
            PDAnnotationWidget widget = field.getWidgets().get(0);
            pageIndex = PDFMetaData.pageIndex(pd, widget);
            rect = widget.getRectangle();
            field.getCOSObject().setItem(COSName.V, sig); // PDFBox signs the field that holds this signature
        } else if (details != null) {
            int n = pd.getNumberOfPages();
            pageIndex = Math.max(0, Math.min(n - 1, details.getPage() > 0 ? details.getPage() - 1 : n + details.getPage()));
            rect = new PDRectangle(details.getPositionX(), details.getPositionY(), details.getSignatureWidth(),
                    details.getSignatureHeight());
            PDRectangle crop = pd.getPage(pageIndex).getCropBox();
            if (rect.getWidth() <= 0 || rect.getHeight() <= 0 || rect.getLowerLeftX() < crop.getLowerLeftX()
                    || rect.getLowerLeftY() < crop.getLowerLeftY() || rect.getUpperRightX() > crop.getUpperRightX()
                    || rect.getUpperRightY() > crop.getUpperRightY()) {
                throw new PDFSigningPrepareException(PDFSignMessageCode.PDF_NOT_ENOUGH_SPACE_FOR_VIS_SIG,
                        "signature rectangle " + rect + " not on page " + crop);
            }
        } else {
            return;
        }
        so.setPage(pageIndex);
        if (details != null) {
            so.setVisualSignature(appearance(pd.getPage(pageIndex), rect, details, signer, time));
        }
    }

    /** A one-page PDF holding a signature field with the appearance, as PDFBox takes visible signatures. */
    private static InputStream appearance(PDPage target, PDRectangle rect, PDFVisualSignatureDetails details, String signer,
            Date time) throws IOException, PDFSigningPrepareException {
        try (PDDocument template = new PDDocument()) {
            PDPage page = new PDPage(target.getMediaBox());
            template.addPage(page);
            PDAcroForm form = new PDAcroForm(template);
            template.getDocumentCatalog().setAcroForm(form);
            PDSignatureField field = new PDSignatureField(form);
            form.getFields().add(field);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(rect);
            page.getAnnotations().add(widget);
            // drawn upright in the page's display orientation, turned back by the form matrix
            int rotation = PDFMetaData.rotation(target);
            boolean turned = rotation == 90 || rotation == 270;
            float w = turned ? rect.getHeight() : rect.getWidth();
            float h = turned ? rect.getWidth() : rect.getHeight();
            PDFormXObject xobject = new PDFormXObject(template);
            xobject.setResources(new PDResources());
            xobject.setBBox(new PDRectangle(w, h));
            xobject.setMatrix(AffineTransform.getQuadrantRotateInstance(rotation / 90));
            PDAppearanceStream stream = new PDAppearanceStream(xobject.getCOSObject());
            PDAppearanceDictionary ap = new PDAppearanceDictionary();
            ap.getCOSObject().setDirect(true);
            ap.setNormalAppearance(stream);
            widget.setAppearance(ap);
            try (PDPageContentStream cs = new PDPageContentStream(template, stream)) {
                draw(template, cs, details, w, h, signer, time);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            template.save(out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    /** Image and text lines in a w x h box; the layout splits the box when both are shown. */
    private static void draw(PDDocument template, PDPageContentStream cs, PDFVisualSignatureDetails d, float w, float h,
            String signer, Date time) throws IOException, PDFSigningPrepareException {
        List<String> lines = new ArrayList<>();
        if (d.isShowText()) {
            lines.add(d.getSignerName() == null || d.getSignerName().isEmpty() ? signer : d.getSignerName());
            if (d.getDateFormat() != null && !d.getDateFormat().isEmpty()) {
                lines.add(new SimpleDateFormat(d.getDateFormat()).format(time));
            }
        }
        BufferedImage image = d.getImage();
        float[] imageBox = { 0, 0, w, h };
        float[] textBox = { 0, 0, w, h };
        if (image != null && !lines.isEmpty()) {
            float r = (float) d.getImageRatio();
            VisibleSignatureLayout layout = d.getLayout() == null ? VisibleSignatureLayout.IMAGE_LEFT : d.getLayout();
            switch (layout) {
            case IMAGE_RIGHT:
                imageBox = new float[] { w * (1 - r), 0, w * r, h };
                textBox = new float[] { 0, 0, w * (1 - r), h };
                break;
            case IMAGE_TOP:
                imageBox = new float[] { 0, h * (1 - r), w, h * r };
                textBox = new float[] { 0, 0, w, h * (1 - r) };
                break;
            case IMAGE_BOTTOM:
                imageBox = new float[] { 0, 0, w, h * r };
                textBox = new float[] { 0, h * r, w, h * (1 - r) };
                break;
            default:
                imageBox = new float[] { 0, 0, w * r, h };
                textBox = new float[] { w * r, 0, w * (1 - r), h };
            }
        }
        if (image != null) {
            float scale = Math.min(imageBox[2] / image.getWidth(), imageBox[3] / image.getHeight());
            float iw = image.getWidth() * scale;
            float ih = image.getHeight() * scale;
            cs.drawImage(LosslessFactory.createFromImage(template, image), imageBox[0] + (imageBox[2] - iw) / 2,
                    imageBox[1] + (imageBox[3] - ih) / 2, iw, ih);
        }
        if (!lines.isEmpty()) {
            text(cs, lines, textBox, d);
        }
    }

    private static void text(PDPageContentStream cs, List<String> lines, float[] box, PDFVisualSignatureDetails d)
            throws IOException, PDFSigningPrepareException {
        PDFont font = d.getFont().getFont();
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, font.getStringWidth(line) / 1000);
        }
        float fits = Math.min((box[2] - 2 * PAD) / widest, (box[3] - 2 * PAD) / (lines.size() * LEADING));
        float size = d.isDynamicFontSize() ? fits : d.getFontSize();
        if (size > fits || size < MIN_FONT_SIZE) {
            throw new PDFSigningPrepareException(PDFSignMessageCode.PDF_NOT_ENOUGH_SPACE_FOR_VIS_SIG,
                    "signature text does not fit into " + box[2] + " x " + box[3] + " pt");
        }
        cs.setNonStrokingColor(d.getTextColor().getColor());
        float y = box[1] + (box[3] + lines.size() * size * LEADING) / 2;
        for (String line : lines) {
            y -= size * LEADING;
            float lw = font.getStringWidth(line) / 1000 * size;
            float x;
            switch (d.getTextFormatting()) {
            case left:
                x = box[0] + PAD;
                break;
            case right:
                x = box[0] + box[2] - PAD - lw;
                break;
            default:
                x = box[0] + (box[2] - lw) / 2;
            }
            cs.beginText();
            cs.setFont(font, size);
            cs.newLineAtOffset(x, y + size * (LEADING - 1) + size * .2f);
            cs.showText(line);
            cs.endText();
        }
    }

    private static String commonName(X509Certificate cert) {
        RDN[] cn = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : cert.getSubjectX500Principal().getName();
    }
}
