/*
 * Routes the four ErrorHandler reportError variants into one abstract displayAndSendErrorCode.
 * Subclasses implement that method to show and send the error and to build the returned
 * ErrorObject. The int variant resolves its code through ErrorCode.getErrorCodeByID and hands off
 * to the ErrorCode variant. The SignerException variant merges the caller's objects, the
 * exception's params and its cause into a single argument array. The three-argument
 * displayErrorMessages looks up a dialog text by key and passes it to the four-argument overload
 * that subclasses supply.
 */
package de.dalrefen.ecard.client.model.error;

import de.dalrefen.ecard.client.Messages;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Icon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractErrorHandler implements ErrorHandler {

    protected static final Logger LOG = LogManager.getLogger(AbstractErrorHandler.class);

    protected AbstractErrorHandler() {

    }

    @Override
    public ErrorObject reportError(final SignerException e,
        final boolean showRedundant, final Object... inObjects) {
        LOG.trace("");
        // Arguments are collected in a fixed order: the caller's inObjects first, then the
        // exception's params, then its cause last, so the cause always ends the array when
        // present.
        final ArrayList<Object> dummyObjects = new ArrayList<Object>();
        if (inObjects != null) {
            dummyObjects.addAll(Arrays.asList(inObjects));
        }
        final String message = e.getErrorCode().getDescription();
        if (e.getParams() != null) {
            dummyObjects.addAll(Arrays.asList(e.getParams()));
        }
        if (e.getCause() != null) {
            dummyObjects.add(e.getCause());
            LOG.debug("Exception occured:", e.getCause());
        }
        return displayAndSendErrorCode(e.getErrorCode(), message, showRedundant,
            dummyObjects.toArray());
    }

    @Override
    public ErrorObject reportError(final ErrorObject errorObj,
        final boolean showRedundant) {
        final String message = errorObj.getErrorMessage();
        LOG.info(message);
        // No extra objects are passed, so subclasses receive an empty varargs array here.
        return displayAndSendErrorCode(errorObj.getErrorCode(), message,
            showRedundant);
    }

    @Override
    public ErrorObject reportError(final ErrorCode errorCode,
        final boolean showRedundant, final Object... inObjects) {
        // An id unknown to getErrorCodeByID arrives here as null; it gets an empty message instead
        // of failing on getDescription, and the null code is still passed on.
        final String message = errorCode == null ? "" : errorCode.getDescription();
        LOG.trace("ErrorCode : {} : {}", errorCode, message);
        return displayAndSendErrorCode(errorCode, message, showRedundant, inObjects);
    }

    @Override
    public ErrorObject reportError(final int ec,
        final boolean showRedundant, final Object... inObjects) {
        LOG.trace("");
        final ErrorCode errorCode = ErrorCode.getErrorCodeByID(ec);
        return reportError(errorCode, showRedundant, inObjects);
    }

    @Override
    public void displayErrorMessages(final Component parent,
        final String dialogKey, final String detailMessage) {
        LOG.trace("");

        // The key is built as "dialog.<dialogKey>.message", so dialogKey "save" looks up
        // "dialog.save.message".
        final String message = Messages
            .getString("dialog." + dialogKey + ".message");
        displayErrorMessages(parent, dialogKey, message, detailMessage);
    }

    protected abstract ErrorObject displayAndSendErrorCode(ErrorCode ec,
        String message, boolean showRedundant, Object... objects);

    public abstract int displayRedundantMessages(Component parent,
        String key, String title, String message, int numOptions,
        int type, Icon icon, boolean force,
        boolean saveConfig);

}
