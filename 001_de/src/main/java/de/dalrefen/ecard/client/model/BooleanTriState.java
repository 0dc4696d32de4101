package de.dalrefen.ecard.client.model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tri-state enum for boolean values to replace null-values.
 * 
 * 
 */
public enum BooleanTriState {
    yes, no, useDefault;

    private static final Logger LOG = LogManager.getLogger(BooleanTriState.class);

    /**
     * Converts the original <code>valueOf(String)</code> using a default value
     * of <code>null</code>.
     * 
     * @param string
     *            The string to parse.
     * @return The corresponding constant. Returns <code>null</code> if the
     *         string is <code>null</code>.
     */
    public static BooleanTriState parse(String string) {
        return BooleanTriState.parse(string, null);
    }

    /**
     * Converts the original <code>valueOf(String)</code> using a default value.
     * 
     * @param string
     *            The string to parse.
     * @param defaultValue
     *            The value to return if the string is <code>null</code>.
     * @return The corresponding constant.
     */
    public static BooleanTriState parse(String string,
            BooleanTriState defaultValue) {
        // defaultValue applies only to null input. With a null default the result is null.
        if (string == null) {
            if (defaultValue == null) {
                return null;
            } else {
                return defaultValue;
            }
        }
        try {
            // The exact constant name is tried first. The fallback accepts the names in any case
            // plus "true" and "false". For example, "TRUE" gives yes, "No" gives no, and "maybe"
            // gives useDefault.
            return BooleanTriState.valueOf(string);
        } catch (RuntimeException e) {
            if (BooleanTriState.yes.name().equalsIgnoreCase(string)) {
                return BooleanTriState.yes;
            } else if (BooleanTriState.no.name().equalsIgnoreCase(string)) {
                return BooleanTriState.no;
            } else if (BooleanTriState.useDefault.name()
                    .equalsIgnoreCase(string)) {
                return BooleanTriState.useDefault;
            } else if (Boolean.toString(true).equalsIgnoreCase(string)) {
                return BooleanTriState.yes;
            } else if (Boolean.toString(false).equalsIgnoreCase(string)) {
                return BooleanTriState.no;
            }
            LOG.debug(
                "BooleanTriState erwartet:  yes | no | useDefault (true | false");
            LOG.debug(
                "{} ist keine gueltige BooleanTriState. BooleanTriState.useDefault wird zur\u00fcckgegeben.", //$NON-NLS-1$
                string);
            // Unrecognised text gives useDefault, never the caller's defaultValue.
            return BooleanTriState.useDefault;
        }
    }
}
