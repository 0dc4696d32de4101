// Stand-in for the maker's signature library: one HTTP header (name, value).
package de.drariren.csl.transport;

public class HttpHeader {

	private final String name;
	private final String value;

	public HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
