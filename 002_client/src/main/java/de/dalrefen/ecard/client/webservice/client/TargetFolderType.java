package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für targetFolderType.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten
 * ist.
 *
 * <pre>
 * &lt;simpleType name="targetFolderType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="sameAsSourceFolder"/>
 *     &lt;enumeration value="oneSpecial"/>
 *     &lt;enumeration value="useDefault"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "targetFolderType")
@XmlEnum
public enum TargetFolderType {

	@XmlEnumValue("sameAsSourceFolder")
	SAME_AS_SOURCE_FOLDER("sameAsSourceFolder"), @XmlEnumValue("oneSpecial")
	ONE_SPECIAL("oneSpecial"), @XmlEnumValue("useDefault")
	USE_DEFAULT("useDefault");
	private final String value;

	TargetFolderType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches exactly and case-sensitively. An unknown string throws IllegalArgumentException
	 * carrying that string; null matches nothing and also throws.
	 */
	public static TargetFolderType fromValue(String v) {
		for (TargetFolderType c: TargetFolderType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
