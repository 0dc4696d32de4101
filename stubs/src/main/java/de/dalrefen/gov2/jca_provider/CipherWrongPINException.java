// Stand-in for the maker's card provider exception: a wrong PIN was entered for a decryption (a BadPaddingException, so BouncyCastle's CMS wraps it into an OperatorException).
package de.dalrefen.gov2.jca_provider;

public class CipherWrongPINException extends javax.crypto.BadPaddingException {

	private static final long serialVersionUID = 1L;

	public CipherWrongPINException(String message) {
		super(message);
	}
}
