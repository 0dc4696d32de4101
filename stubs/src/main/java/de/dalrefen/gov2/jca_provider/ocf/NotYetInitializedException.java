// Stand-in for the maker's card exception: the card still has its transport PIN.
package de.dalrefen.gov2.jca_provider.ocf;

public class NotYetInitializedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotYetInitializedException(String message) {
		super(message);
	}
}
