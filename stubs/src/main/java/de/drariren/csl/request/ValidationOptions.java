// Stand-in for the maker's signature library (no registry serves it): options of one validation.
package de.drariren.csl.request;

import java.util.Date;

public class ValidationOptions {
    private Date validationDate;
    private int maxRecursiveValidationStepsForIncludedFiles = 1;

    /** @return the date the certificates are checked at; null means now */
    public Date getValidationDate() {
        return validationDate;
    }

    public void setValidationDate(Date validationDate) {
        this.validationDate = validationDate;
    }

    /** @return how deep files inside containers (ZIP, ASiC) are validated */
    public int getMaxRecursiveValidationStepsForIncludedFiles() {
        return maxRecursiveValidationStepsForIncludedFiles;
    }

    public void setMaxRecursiveValidationStepsForIncludedFiles(int steps) {
        this.maxRecursiveValidationStepsForIncludedFiles = steps;
    }
}
