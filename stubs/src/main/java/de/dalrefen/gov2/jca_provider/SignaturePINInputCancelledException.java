// Stand-in for the maker's card provider exception: the PIN entry for a signature was cancelled.
package de.dalrefen.gov2.jca_provider;

public class SignaturePINInputCancelledException extends SignaturePinRelatedException {

	private static final long serialVersionUID = 1L;

	public SignaturePINInputCancelledException(String message) {
		super(message);
	}
}
