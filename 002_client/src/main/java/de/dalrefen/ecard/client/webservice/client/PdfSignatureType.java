package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für pdfSignatureType.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="pdfSignatureType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="noPdfInline"/>
 *     &lt;enumeration value="pdfInline"/>
 *     &lt;enumeration value="advancedPdfInline"/>
 *     &lt;enumeration value="automaticPdfInline"/>
 *     &lt;enumeration value="useDefault"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "pdfSignatureType")
@XmlEnum
public enum PdfSignatureType {

    @XmlEnumValue("noPdfInline")
    NO_PDF_INLINE("noPdfInline"), @XmlEnumValue("pdfInline")
    PDF_INLINE("pdfInline"), @XmlEnumValue("advancedPdfInline")
    ADVANCED_PDF_INLINE("advancedPdfInline"), @XmlEnumValue("automaticPdfInline")
    AUTOMATIC_PDF_INLINE("automaticPdfInline"), @XmlEnumValue("useDefault")
    USE_DEFAULT("useDefault");
    private final String value;

    PdfSignatureType(String v) {
	value = v;
    }

    public String value() {
	return value;
    }

    public static PdfSignatureType fromValue(String v) {
	for (PdfSignatureType c : PdfSignatureType.values()) {
	    if (c.value.equals(v)) {
		return c;
	    }
	}
	throw new IllegalArgumentException(v);
    }

}
