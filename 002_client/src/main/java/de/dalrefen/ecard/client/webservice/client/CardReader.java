package de.dalrefen.ecard.client.webservice.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für cardReader complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="cardReader">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cardID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="certificates" type="certificate" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cardReader", propOrder = { "cardID", "certificates" })
public class CardReader {

    protected String cardID;
    @XmlElement(nillable = true)
    protected List<Certificate> certificates;

    /**
     * Ruft den Wert der cardID-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCardID() {
	return cardID;
    }

    /**
     * Legt den Wert der cardID-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCardID(String value) {
	cardID = value;
    }

    /**
     * Gets the value of the certificates property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the certificates property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCertificates().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Certificate }
     * 
     * 
     */
    public List<Certificate> getCertificates() {
	if (certificates == null) {
	    certificates = new ArrayList<Certificate>();
	}
	return this.certificates;
    }

}
