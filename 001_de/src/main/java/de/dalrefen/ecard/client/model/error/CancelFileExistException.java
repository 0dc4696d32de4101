/*
 * A FileExistException subtype, so any catch of FileExistException also takes it; it carries only
 * a message.
 */
package de.dalrefen.ecard.client.model.error;

public class CancelFileExistException extends FileExistException {

    private static final long serialVersionUID = 7229697760160733158L;

    public CancelFileExistException(final String err) {
        super(err);
    }
}
