package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für booleanTriState.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="booleanTriState">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="yes"/>
 *     &lt;enumeration value="no"/>
 *     &lt;enumeration value="useDefault"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "booleanTriState")
@XmlEnum
public enum BooleanTriState {

    @XmlEnumValue("yes")
    YES("yes"), @XmlEnumValue("no")
    NO("no"), @XmlEnumValue("useDefault")
    USE_DEFAULT("useDefault");
    private final String value;

    BooleanTriState(String v) {
	value = v;
    }

    public String value() {
	return value;
    }

    public static BooleanTriState fromValue(String v) {
	for (BooleanTriState c : BooleanTriState.values()) {
	    if (c.value.equals(v)) {
		return c;
	    }
	}
	throw new IllegalArgumentException(v
		+ " : expected case sensitive [ no | yes | useDefault ]");
    }

}
