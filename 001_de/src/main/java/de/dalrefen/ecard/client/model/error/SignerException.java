package de.dalrefen.ecard.client.model.error;

/**
 * Diese Exception wird innerhalb der Client-Signatur-Software geworfen und
 * enthält den entsprechenden Fehlercode (siehe {@link ErrorCode}).
 */
public class SignerException extends Exception {

    private static final long serialVersionUID = 1L;
	/**
	 * This code can only be set in a constructor.
	 */
	private final ErrorCode code;
	/**
	 * Stays null when a constructor without parameters is used. Arrays are copied on the way in
	 * and out, so callers cannot change the stored values.
	 */
	private String[] params;

	/**
	 * Erstellt eine neue SignerException mit einem eigenen Fehlercode.
	 * 
	 * @param c
	 *            Fehlercode
	 * @param cause
	 *            mögliche vorherige Exception, die bei dem Fehler aufgetreten
	 *            ist
	 */
	public SignerException(ErrorCode c, Throwable cause) {
		// With only a cause, the detail message is taken from the cause, as with
		// Exception(Throwable).
		super(cause);
		this.code = c;
	}

	/**
	 * Erstellt eine neue SignerException mit einem eigenen Fehlercode.
	 * 
	 * @param c
	 *            int für einen Fehlercode
	 * @param cause
	 *            mögliche vorherige Exception, die bei dem Fehler aufgetreten
	 *            ist
	 */
	public SignerException(int c, Throwable cause) {
		super(cause);
		// The number is turned into an ErrorCode through ErrorCode.getErrorCodeByID.
		this.code = ErrorCode.getErrorCodeByID(c);
	}

	/**
	 * Erstellt eine neue SignerException mit einem eigenen Fehlercode und
	 * Fehlertext. So wird über {0},{1} ... im Fehtertext der Fehlercode mit
	 * weiteren Informationen gefüllt.
	 * 
	 * @param c
	 *            Fehlercode
	 * @param p
	 *            Zusatzinformationen zum Fehler
	 * @param cause
	 *            mögliche vorherige Exception, die bei dem Fehler aufgetreten
	 *            ist
	 */
	public SignerException(ErrorCode c, String p, Throwable cause) {
		// A single text becomes a one-element array. A null text gives {null}, not null params.
		this(c, new String[] { p }, cause);
	}

	/**
	 * Erstellt eine neue SignerException mit einem eigenen Fehlercode und einem
	 * Fehlertext.
	 * 
	 * @param code
	 *            int für einen Fehlercode
	 * @param p
	 *            Fehlertext für Fehlercode
	 * @param cause
	 *            mögliche vorherige Exception, die bei dem Fehler aufgetreten
	 *            ist
	 * 
	 */
	public SignerException(int code, String[] p, Throwable cause) {
		this(code, cause);
		this.params = p != null ? p.clone() : null;
	}

	/**
	 * Erstellt eine neue SignerException mit einem eigenen Fehlercode und
	 * Fehlertext. So wird über {0},{1} ... im Fehtertext der Fehlercode mit
	 * weiteren Informationen gefüllt.
	 * 
	 * @param code
	 *            int für einen Fehlercode
	 * @param param
	 *            Zusatzinformationen zum Fehler
	 * @param cause
	 *            mögliche vorherige Exception, die bei dem Fehler aufgetreten
	 *            ist
	 */
	public SignerException(int code, String param, Throwable cause) {
		this(code, new String[] { param }, cause);
	}

	/**
	 * Erstellt eine neue SignerException mit einem eigenen Fehlercode und
	 * Fehlertext.
	 * 
	 * @param inErrorCode
	 *            Fehlercode
	 * @param p
	 *            Fehlertext für Fehlercode
	 * @param cause
	 *            mögliche vorherige Exception, die bei dem Fehler aufgetreten
	 *            ist
	 * 
	 */
	public SignerException(ErrorCode inErrorCode, String[] p, Throwable cause) {
		this(inErrorCode, cause);
		this.params = p != null ? p.clone() : null;
	}

	/**
	 * Gibt den in dieser Exception enthaltenen Fehlercode zurück.
	 * 
	 * @return Fehlercode
	 */
	public ErrorCode getErrorCode() {
		return this.code;
	}

	/**
	 * Gibt die Fehlertext der ErrorCode zurück.
	 * 
	 * @return params Fehlertext der ErrorCode
	 */
	public String[] getParams() {
		// Returns a copy, or null if no parameters were given.
		return this.params != null ? this.params.clone() : null;
	}
}
