/*
 * Carries the signing options of a request: PDF reason and location, timestamp choice, PDF,
 * general and XML signature types, and a serial number. JAXB reads and writes the fields directly
 * in the listed order, while code calling the setters goes through the same plain accessors except
 * for the PDF signature type.
 */
package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "signRequest", propOrder = {"advancedPDFReason", "advancedPDFLocation", "createTimestamp", "pdfSignatureType", "serialnumber", "signatureType", "xmlSignatureType"})
public class SignRequest extends AbstractRequest {

    protected String advancedPDFReason;
    protected String advancedPDFLocation;
    protected BooleanTriState createTimestamp;
    protected PdfSignatureType pdfSignatureType;
    protected String serialnumber;
    protected SignatureType signatureType;
    protected XmlSignatureType xmlSignatureType;

    public String getAdvancedPDFReason() {
        return advancedPDFReason;
    }

    public void setAdvancedPDFReason(String value) {
        this.advancedPDFReason = value;
    }

    public String getAdvancedPDFLocation() {
        return advancedPDFLocation;
    }

    public void setAdvancedPDFLocation(String value) {
        this.advancedPDFLocation = value;
    }

    public BooleanTriState getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(BooleanTriState value) {
        this.createTimestamp = value;
    }

    public PdfSignatureType getPdfSignatureType() {
        return pdfSignatureType;
    }

    // Both inline variants are collapsed to PDF_INLINE, so after setting ADVANCED_PDF_INLINE the
    // getter returns PDF_INLINE; every other value, null included, is stored unchanged. Because
    // JAXB uses field access, values read from XML skip this mapping.
    public void setPdfSignatureType(PdfSignatureType value) {
        if (PdfSignatureType.ADVANCED_PDF_INLINE == value
                || PdfSignatureType.AUTOMATIC_PDF_INLINE == value) {
            this.pdfSignatureType = PdfSignatureType.PDF_INLINE;
        } else {
            this.pdfSignatureType = value;
        }
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String value) {
        this.serialnumber = value;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType value) {
        this.signatureType = value;
    }

    public XmlSignatureType getXmlSignatureType() {
        return xmlSignatureType;
    }

    public void setXmlSignatureType(XmlSignatureType value) {
        this.xmlSignatureType = value;
    }
}
