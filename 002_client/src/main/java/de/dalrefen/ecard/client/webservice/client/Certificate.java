package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für certificate complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="certificate">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="commonName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="encoded" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="serialnumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "certificate", propOrder = { "commonName", "encoded",
	"serialnumber" })
public class Certificate {

    protected String commonName;
    protected String encoded;
    protected String serialnumber;

    /**
     * Ruft den Wert der commonName-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCommonName() {
	return commonName;
    }

    /**
     * Legt den Wert der commonName-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCommonName(String value) {
	commonName = value;
    }

    /**
     * Ruft den Wert der encoded-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEncoded() {
	return encoded;
    }

    /**
     * Legt den Wert der encoded-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setEncoded(String value) {
	encoded = value;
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
