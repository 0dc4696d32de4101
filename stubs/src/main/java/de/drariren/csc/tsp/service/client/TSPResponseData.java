// Stand-in for the maker's service client library: result of a timestamp request.
package de.drariren.csc.tsp.service.client;

public class TSPResponseData {

	private final byte[] token;

	public TSPResponseData(byte[] token) {
		this.token = token;
	}

	/** The DER encoded RFC 3161 TimeStampToken (CMS ContentInfo). */
	public byte[] getTimestampedData() {
		return token;
	}
}
