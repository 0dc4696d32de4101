package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für xmlSignatureType.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;simpleType name="xmlSignatureType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="noXmlInline"/>
 *     &lt;enumeration value="xmlInline"/>
 *     &lt;enumeration value="useDefault"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "xmlSignatureType")
@XmlEnum
public enum XmlSignatureType {

	@XmlEnumValue("noXmlInline")
	NO_XML_INLINE("noXmlInline"),
	@XmlEnumValue("xmlInline")
	XML_INLINE("xmlInline"),
	@XmlEnumValue("useDefault")
	USE_DEFAULT("useDefault");
	private final String value;

	XmlSignatureType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches exactly and case-sensitively. An unknown string throws IllegalArgumentException
	 * carrying that string; null matches nothing and also throws.
	 */
	public static XmlSignatureType fromValue(String v) {
		for (XmlSignatureType c: XmlSignatureType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
