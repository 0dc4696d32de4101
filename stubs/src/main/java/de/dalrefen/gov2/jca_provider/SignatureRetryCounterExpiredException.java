// Stand-in for the maker's card provider exception: the PIN is blocked (retry counter 0).
package de.dalrefen.gov2.jca_provider;

public class SignatureRetryCounterExpiredException extends SignaturePinRelatedException {

	private static final long serialVersionUID = 1L;

	public SignatureRetryCounterExpiredException(String message) {
		super(message);
	}
}
