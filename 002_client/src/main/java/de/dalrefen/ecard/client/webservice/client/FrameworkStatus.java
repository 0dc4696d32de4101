package de.dalrefen.ecard.client.webservice.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für frameworkStatus complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="frameworkStatus">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="results" type="result" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="state" type="frameworkState" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "frameworkStatus", propOrder = { "results", "state" })
public class FrameworkStatus {

    @XmlElement(nillable = true)
    protected List<Result> results;
    private FrameworkState state;

    /**
     * Gets the value of the results property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the results property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getResults().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Result }
     * 
     * 
     */
    public List<Result> getResults() {
	if (results == null) {
	    results = new ArrayList<Result>();
	}
	return results;
    }

    /**
     * Ruft den Wert der state-Eigenschaft ab.
     * 
     * @return possible object is {@link FrameworkState }
     * 
     */
    public FrameworkState getState() {
	return state;
    }

    /**
     * Legt den Wert der state-Eigenschaft fest.
     * 
     * @param value allowed object is {@link FrameworkState }
     * 
     */
    public void setState(FrameworkState value) {
	state = value;
    }

}
