// Stand-in for the maker's signature library (no registry serves it): an outcome summed up over several checks.
package de.drariren.csl.uom.validate.commons;

public class CumulatedValidationResult {
    private final MajorTotalResult major;

    public CumulatedValidationResult(MajorTotalResult major) {
        this.major = major;
    }

    public MajorTotalResult getMajor() {
        return major;
    }
}
