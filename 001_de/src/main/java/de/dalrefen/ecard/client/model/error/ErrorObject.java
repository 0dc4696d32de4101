/*
 * Mutable holder that pairs an ErrorCode with a message and an abort flag; AbstractErrorHandler
 * reads the code and message when one is reported again.
 */
package de.dalrefen.ecard.client.model.error;

public class ErrorObject {

    private String errorMessage;
    private boolean abortError;
    private ErrorCode errorCode;

    public ErrorObject(final ErrorCode errorCode, final String errorMessage,
        final boolean abortError) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.abortError = abortError;
    }

    /**
     * Leaves code and message null and the abort flag false, so readers must allow for a null code
     * until the setters are called.
     */
    public ErrorObject() {
        this(null, null, false);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean abortError() {
        return abortError;
    }

    public void setAbortError(final boolean abortError) {
        this.abortError = abortError;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

}
