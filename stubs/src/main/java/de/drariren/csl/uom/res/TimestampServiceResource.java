// Stand-in for the maker's signature library: timestamp service resource the sign plugins ask for signature timestamps.
package de.drariren.csl.uom.res;

import org.bouncycastle.tsp.TimeStampToken;

/**
 * The caller supplies the service by overriding {@link #getTimeStamp(String, byte[])}; plugins take a null token as
 * failure.
 */
public abstract class TimestampServiceResource {

	private final TimestampServiceResourceReference reference;

	protected TimestampServiceResource(TimestampServiceResourceReference reference) {
		this.reference = reference;
	}

	public TimestampServiceResourceReference getReference() {
		return reference;
	}

	/**
	 * @param digestAlgorithmURI XML-DSig URI of the digest algorithm
	 * @param digestValue digest of the data to be timestamped (the signature value)
	 * @return the timestamp token, or null when none could be obtained
	 */
	public abstract TimeStampToken getTimeStamp(String digestAlgorithmURI, byte[] digestValue);
}
