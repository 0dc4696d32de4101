// Stand-in for the maker's card provider exception: the PIN is blocked (a BadPaddingException, see CipherWrongPINException).
package de.dalrefen.gov2.jca_provider;

public class CipherRetryCounterExpiredException extends javax.crypto.BadPaddingException {

	private static final long serialVersionUID = 1L;

	public CipherRetryCounterExpiredException(String message) {
		super(message);
	}
}
