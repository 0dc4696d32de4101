// Stand-in for the maker's signature library (no registry serves it): the overall outcome of a validation.
package de.drariren.csl.uom.validate.commons;

/** Declared from weakest to worst. */
public enum MajorTotalResult {
    NOT_VALIDATED, TOTAL_PASSED, INDETERMINATE, TOTAL_FAILED;

    /** @return the worse of both; a check that did not run (null, NOT_VALIDATED) spoils nothing */
    public static MajorTotalResult max(MajorTotalResult a, MajorTotalResult b) {
        if (a == null) {
            return b == null ? NOT_VALIDATED : b;
        }
        return b == null || a.compareTo(b) >= 0 ? a : b;
    }
}
