/*
 * Checked exception that carries only a message; CancelFileExistException extends it.
 */
package de.dalrefen.ecard.client.model.error;

public class FileExistException extends Exception {

    private static final long serialVersionUID = 3609973176620378381L;

    public FileExistException(final String err) {
        super(err);
    }
}
