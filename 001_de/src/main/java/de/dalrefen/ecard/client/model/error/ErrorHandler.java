/*
 * Contract for reporting an error from an ErrorObject, a SignerException, an ErrorCode or a
 * numeric code, each returning an ErrorObject, and for showing an error dialog over a parent
 * component.
 */
package de.dalrefen.ecard.client.model.error;

import java.awt.Component;

public interface ErrorHandler {

    ErrorObject reportError(ErrorObject errorObj, boolean showRedundant);

    ErrorObject reportError(SignerException e, boolean showRedundant,
        Object... inObjects);

    ErrorObject reportError(ErrorCode ec, boolean showRedundant,
        Object... inObjects);

    ErrorObject reportError(int ec, boolean showRedundant,
        Object... inObjects);

    void displayErrorMessages(Component parent, String dialogKey,
        String errorMessage, String detailMessage);

    void displayErrorMessages(Component parent,
        String dialogKey, String detailMessage);
}
