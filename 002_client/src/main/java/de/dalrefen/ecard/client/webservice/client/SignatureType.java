/*
 * Lists the signature formats a request may name, each bound to the exact text of its XML form.
 * JAXB uses the value annotations, and fromValue and value convert between that text and the
 * constant for hand-written code.
 */
package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "signatureType")
@XmlEnum
public enum SignatureType {

    @XmlEnumValue("osci")
    OSCI("osci"),
    @XmlEnumValue("envelopedPKCS7")
    ENVELOPED_PKCS_7("envelopedPKCS7"),
    @XmlEnumValue("detachedPKCS7")
    DETACHED_PKCS_7("detachedPKCS7"),
    @XmlEnumValue("rawXML")
    RAW_XML("rawXML"),
    @XmlEnumValue("ubl")
    UBL("ubl"),
    @XmlEnumValue("useDefault")
    USE_DEFAULT("useDefault");
    private final String value;

    private SignatureType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the text exactly and case-sensitively, for example "detachedPKCS7" gives
     * DETACHED_PKCS_7; anything else, including null, throws IllegalArgumentException with the
     * input as message.
     */
    public static SignatureType fromValue(String v) {
        for (SignatureType c : SignatureType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
