// Stand-in for the maker's signature library (no registry serves it): a report that cannot be laid out.
package de.drariren.csl.uom.output;

public class LayoutException extends Exception {
    public LayoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
