// Stand-in for the maker's card provider exception: a wrong PIN was entered for a signature.
package de.dalrefen.gov2.jca_provider;

public class SignatureWrongPINException extends SignaturePinRelatedException {

	private static final long serialVersionUID = 1L;

	public SignatureWrongPINException(String message) {
		super(message);
	}
}
