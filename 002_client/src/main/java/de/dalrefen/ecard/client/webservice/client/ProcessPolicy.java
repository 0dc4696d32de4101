/*
 * Defines the process policy values a request can carry, each bound to the exact text used in its
 * XML form. JAXB reads and writes that text through the value annotations, and fromValue and value
 * convert between the text and the constant by hand.
 */
package de.dalrefen.ecard.client.webservice.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "processPolicy")
@XmlEnum
public enum ProcessPolicy {

    @XmlEnumValue("skipCompletedStep")
    SKIP_COMPLETED_STEP("skipCompletedStep"),
    @XmlEnumValue("firstStep")
    FIRST_STEP("firstStep"),
    @XmlEnumValue("lastStep")
    LAST_STEP("lastStep"),
    @XmlEnumValue("runProcess")
    RUN_PROCESS("runProcess"),
    @XmlEnumValue("useDefault")
    USE_DEFAULT("useDefault");
    private final String value;

    private ProcessPolicy(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match against the XML text, for example "runProcess" gives
     * RUN_PROCESS; unknown text or null throws IllegalArgumentException carrying that input.
     */
    public static ProcessPolicy fromValue(String v) {
        for (ProcessPolicy c : ProcessPolicy.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
