// Stand-in for the maker's card provider exception: the card still has its transport PIN (a BadPaddingException, see CipherWrongPINException).
package de.dalrefen.gov2.jca_provider;

public class CipherNotYetInitializedException extends javax.crypto.BadPaddingException {

	private static final long serialVersionUID = 1L;

	public CipherNotYetInitializedException(String message) {
		super(message);
	}
}
