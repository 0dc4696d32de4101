// Stand-in for the maker's signature library (no registry serves it): checked error of every library call.
package de.drariren.csl.uom;

/** Any failure of the signing library; the original exception stays the cause. */
public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }

    public CoreException(Throwable cause) {
        super(cause);
    }

    public CoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
