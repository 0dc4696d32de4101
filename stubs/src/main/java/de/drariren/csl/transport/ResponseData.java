// Stand-in for the maker's signature library: body of the response to a send*Request call.
package de.drariren.csl.transport;

public class ResponseData {

	private final byte[] response;

	public ResponseData(byte[] response) {
		this.response = response;
	}

	public byte[] getResponse() {
		return response;
	}
}
