// Stand-in for the maker's signature library (no registry serves it): a validation setup that cannot be built.
package de.drariren.csl.setup.validation;

public class SetupException extends Exception {
    public SetupException(String message, Throwable cause) {
        super(message, cause);
    }
}
