/*
 * Names the report formats a verification protocol can be produced in.
 */
package de.drariren.csl;

public enum VerifyProtocolType {
    html, pdf, xml;

    /**
     * Compares names ignoring case, so "PDF" gives pdf; unknown or null input gives null.
     */
    public static VerifyProtocolType parseValueOf(String typeName) {
        for(VerifyProtocolType type : values()) {
            if(type.name().equalsIgnoreCase(typeName)) {
                return type;
            }
        }
        return null;
    }
}
