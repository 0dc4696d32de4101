// Stand-in for the maker's card provider exception: the card still has its transport PIN.
package de.dalrefen.gov2.jca_provider;

public class SignatureNotYetInitializedException extends SignaturePinRelatedException {

	private static final long serialVersionUID = 1L;

	public SignatureNotYetInitializedException(String message) {
		super(message);
	}
}
