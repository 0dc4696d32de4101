// Stand-in for the maker's signature library (no registry serves it): PAdES part of LocalValidateProcessor.
package de.drariren.csl.validate;

import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;
import de.drariren.csl.validate.svp.ObjectValidationResult.Kind;
import de.drariren.csl.validate.svp.PAdESDocumentValidationResult;

import java.io.IOException;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

/** Each signature dictionary of a PDF: its CMS over the byte ranges, or a document timestamp. */
class PadesValidator {
    private final LocalValidateProcessor processor;

    PadesValidator(LocalValidateProcessor processor) {
        this.processor = processor;
    }

    PAdESDocumentValidationResult validate(String name, byte[] pdf, Date at) {
        PAdESDocumentValidationResult document = new PAdESDocumentValidationResult(name);
        try (PDDocument doc = PDDocument.load(pdf)) {
            int index = 0;
            for (PDSignature signature : doc.getSignatureDictionaries()) {
                String label = "PAdES " + ++index;
                ObjectValidationResult result;
                try {
                    result = validate(label, signature, pdf, at);
                } catch (IOException | CMSException | TSPException | RuntimeException e) {
                    result = new ObjectValidationResult(Kind.SIGNATURE, label);
                    result.addCheck("signatureValue", MajorTotalResult.TOTAL_FAILED, e.getMessage());
                }
                int[] range = signature.getByteRange();
                boolean whole = range.length == 4 && (long) range[2] + range[3] == pdf.length;
                result.addInfo("subFilter", signature.getSubFilter());
                result.addInfo("coversWholeDocument", Boolean.toString(whole));
                document.setWholeDocumentSigned(document.isWholeDocumentSigned() || whole);
                document.add(result);
            }
        } catch (IOException e) {
            document.addCheck("format", MajorTotalResult.TOTAL_FAILED, e.getMessage());
        }
        return document;
    }

    private ObjectValidationResult validate(String label, PDSignature signature, byte[] pdf, Date at)
            throws IOException, CMSException, TSPException {
        int[] range = signature.getByteRange();
        if (range.length != 4 || range[0] != 0 || range[1] >= range[2] || (long) range[2] + range[3] > pdf.length) {
            throw new IOException("invalid /ByteRange");
        }
        byte[] contents = signature.getContents(pdf);
        byte[] signed = signature.getSignedContent(pdf);
        String subFilter = signature.getSubFilter();
        if ("ETSI.RFC3161".equals(subFilter)) {
            return processor.timestamp(new TimeStampToken(new CMSSignedData(contents)), signed, at);
        }
        if (!"adbe.pkcs7.detached".equals(subFilter) && !"ETSI.CAdES.detached".equals(subFilter)) {
            ObjectValidationResult result = new ObjectValidationResult(Kind.SIGNATURE, label);
            result.addCheck("format", MajorTotalResult.INDETERMINATE, "SubFilter not supported: " + subFilter);
            return result;
        }
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed), contents);
        ObjectValidationResult result = processor.signer(label, cms, cms.getSignerInfos().getSigners().iterator().next(), at);
        result.setFormat("PAdES");
        if (result.getSigningTime() == null && signature.getSignDate() != null) {
            result.setSigningTime(signature.getSignDate().getTime());
        }
        return result;
    }
}
