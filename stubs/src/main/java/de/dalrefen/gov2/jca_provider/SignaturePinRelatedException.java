// Stand-in for the maker's card provider exception: base of the PIN failures a card signature reports.
package de.dalrefen.gov2.jca_provider;

public class SignaturePinRelatedException extends java.security.SignatureException {

	private static final long serialVersionUID = 1L;

	public SignaturePinRelatedException(String message) {
		super(message);
	}
}
