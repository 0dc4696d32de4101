package de.dalrefen.ecard.client.webservice.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für encryptRequest complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="encryptRequest">
 *   &lt;complexContent>
 *     &lt;extension base="abstractRequest">
 *       &lt;sequence>
 *         &lt;element name="createZipArchivBeforeEncrypt" type="booleanTriState" minOccurs="0"/>
 *         &lt;element name="encryptionType" type="encryptionType" minOccurs="0"/>
 *         &lt;element name="serialnumber" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "encryptRequest", propOrder = { "createZipArchivBeforeEncrypt",
	"encryptionType", "serialnumber" })
public class EncryptRequest extends AbstractRequest {

    protected BooleanTriState createZipArchivBeforeEncrypt;
    protected EncryptionType encryptionType;
    @XmlElement(nillable = true)
    protected List<String> serialnumber;

    /**
     * Ruft den Wert der createZipArchivBeforeEncrypt-Eigenschaft ab.
     * 
     * @return possible object is {@link BooleanTriState }
     * 
     */
    public BooleanTriState getCreateZipArchivBeforeEncrypt() {
	return createZipArchivBeforeEncrypt;
    }

    /**
     * Legt den Wert der createZipArchivBeforeEncrypt-Eigenschaft fest.
     * 
     * @param value allowed object is {@link BooleanTriState }
     * 
     */
    public void setCreateZipArchivBeforeEncrypt(BooleanTriState value) {
	createZipArchivBeforeEncrypt = value;
    }

    /**
     * Ruft den Wert der encryptionType-Eigenschaft ab.
     * 
     * @return possible object is {@link EncryptionType }
     * 
     */
    public EncryptionType getEncryptionType() {
	return encryptionType;
    }

    /**
     * Legt den Wert der encryptionType-Eigenschaft fest.
     * 
     * @param value allowed object is {@link EncryptionType }
     * 
     */
    public void setEncryptionType(EncryptionType value) {
	encryptionType = value;
    }

    /**
     * Gets the value of the serialnumber property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the serialnumber property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getSerialnumber().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getSerialnumber() {
	if (serialnumber == null) {
	    serialnumber = new ArrayList<String>();
	}
	return this.serialnumber;
    }

}
