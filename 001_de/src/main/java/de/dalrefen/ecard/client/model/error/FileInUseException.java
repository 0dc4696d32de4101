/*
 * Checked exception that carries only a message and no cause.
 */
package de.dalrefen.ecard.client.model.error;

public class FileInUseException extends Exception {

    private static final long serialVersionUID = 5353762587909121998L;

    public FileInUseException(final String err) {
        super(err);
    }
}
