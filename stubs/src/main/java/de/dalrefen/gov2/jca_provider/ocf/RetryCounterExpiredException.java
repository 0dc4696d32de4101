// Stand-in for the maker's card exception: the PIN is blocked (retry counter 0).
package de.dalrefen.gov2.jca_provider.ocf;

public class RetryCounterExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public RetryCounterExpiredException(String message) {
		super(message);
	}
}
