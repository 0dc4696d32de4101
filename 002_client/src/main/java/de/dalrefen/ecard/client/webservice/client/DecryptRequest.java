package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für decryptRequest complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="decryptRequest">
 *   &lt;complexContent>
 *     &lt;extension base="abstractRequest">
 *       &lt;sequence>
 *         &lt;element name="decryptionType" type="decryptionType" minOccurs="0"/>
 *         &lt;element name="extractZipArchiv" type="booleanTriState" minOccurs="0"/>
 *         &lt;element name="serialnumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "decryptRequest", propOrder = { "decryptionType",
	"extractZipArchiv", "serialnumber" })
public class DecryptRequest extends AbstractRequest {

    protected DecryptionType decryptionType;
    protected BooleanTriState extractZipArchiv;
    protected String serialnumber;

    /**
     * Ruft den Wert der decryptionType-Eigenschaft ab.
     * 
     * @return possible object is {@link DecryptionType }
     * 
     */
    public DecryptionType getDecryptionType() {
	return decryptionType;
    }

    /**
     * Legt den Wert der decryptionType-Eigenschaft fest.
     * 
     * @param value allowed object is {@link DecryptionType }
     * 
     */
    public void setDecryptionType(DecryptionType value) {
	decryptionType = value;
    }

    /**
     * Ruft den Wert der extractZipArchiv-Eigenschaft ab.
     * 
     * @return possible object is {@link BooleanTriState }
     * 
     */
    public BooleanTriState getExtractZipArchiv() {
	return extractZipArchiv;
    }

    /**
     * Legt den Wert der extractZipArchiv-Eigenschaft fest.
     * 
     * @param value allowed object is {@link BooleanTriState }
     * 
     */
    public void setExtractZipArchiv(BooleanTriState value) {
	extractZipArchiv = value;
    }

    /**
     * Ruft den Wert der serialnumber-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSerialnumber() {
	return serialnumber;
    }

    /**
     * Legt den Wert der serialnumber-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSerialnumber(String value) {
	serialnumber = value;
    }

}
