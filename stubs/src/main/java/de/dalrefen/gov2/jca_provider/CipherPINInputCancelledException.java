// Stand-in for the maker's card provider exception: the PIN entry for a decryption was cancelled (a BadPaddingException, see CipherWrongPINException).
package de.dalrefen.gov2.jca_provider;

public class CipherPINInputCancelledException extends javax.crypto.BadPaddingException {

	private static final long serialVersionUID = 1L;

	public CipherPINInputCancelledException(String message) {
		super(message);
	}
}
