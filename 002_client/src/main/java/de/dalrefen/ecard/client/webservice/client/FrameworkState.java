package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für frameworkState.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="frameworkState">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="none"/>
 *     &lt;enumeration value="initializing"/>
 *     &lt;enumeration value="starting"/>
 *     &lt;enumeration value="online"/>
 *     &lt;enumeration value="working"/>
 *     &lt;enumeration value="finished"/>
 *     &lt;enumeration value="cancelled"/>
 *     &lt;enumeration value="processing"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "frameworkState")
@XmlEnum
public enum FrameworkState {

    @XmlEnumValue("none")
    NONE("none"), @XmlEnumValue("initializing")
    INITIALIZING("initializing"), @XmlEnumValue("starting")
    STARTING("starting"), @XmlEnumValue("online")
    ONLINE("online"), @XmlEnumValue("working")
    WORKING("working"), @XmlEnumValue("finished")
    FINISHED("finished"), @XmlEnumValue("cancelled")
    CANCELLED("cancelled"), @XmlEnumValue("processing")
    PROCESSING("processing");
    private final String value;

    FrameworkState(String v) {
	value = v;
    }

    public String value() {
	return value;
    }

    public static FrameworkState fromValue(String v) {
	for (FrameworkState c : FrameworkState.values()) {
	    if (c.value.equals(v)) {
		return c;
	    }
	}
	throw new IllegalArgumentException(v);
    }

}
