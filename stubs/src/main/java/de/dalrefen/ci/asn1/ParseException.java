// Stand-in for the parse error of the maker's certificate library (ci).
package de.dalrefen.ci.asn1;

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
