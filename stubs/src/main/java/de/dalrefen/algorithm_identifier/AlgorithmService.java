// Stand-in for the algorithm lookup of the maker's algorithm-identifier library: JCA signature name to its digest
// algorithm and that digest's XML signature URI.
package de.dalrefen.algorithm_identifier;

import java.util.Locale;

public final class AlgorithmService {

	public enum DigestAlgorithm {
		SHA1("http://www.w3.org/2000/09/xmldsig#sha1"),
		SHA224("http://www.w3.org/2001/04/xmldsig-more#sha224"),
		SHA256("http://www.w3.org/2001/04/xmlenc#sha256"),
		SHA384("http://www.w3.org/2001/04/xmldsig-more#sha384"),
		SHA512("http://www.w3.org/2001/04/xmlenc#sha512"),
		SHA3_224("http://www.w3.org/2007/05/xmldsig-more#sha3-224"),
		SHA3_256("http://www.w3.org/2007/05/xmldsig-more#sha3-256"),
		SHA3_384("http://www.w3.org/2007/05/xmldsig-more#sha3-384"),
		SHA3_512("http://www.w3.org/2007/05/xmldsig-more#sha3-512"),
		RIPEMD160("http://www.w3.org/2001/04/xmlenc#ripemd160");

		private final String uri;

		DigestAlgorithm(String uri) {
			this.uri = uri;
		}

		public String getURI() {
			return uri;
		}
	}

	public static final class SignatureAlgorithm {

		private final DigestAlgorithm digest;

		private SignatureAlgorithm(DigestAlgorithm digest) {
			this.digest = digest;
		}

		public DigestAlgorithm getDigestAlgorithm() {
			return digest;
		}
	}

	private AlgorithmService() {
	}

	/**
	 * For names like "SHA256withRSA", "SHA-256withECDSA", "SHA3-256withRSAandMGF1". Unknown names throw
	 * IllegalArgumentException.
	 */
	public static SignatureAlgorithm getSignatureForJCAName(String jcaName) {
		String name = jcaName == null ? "" : jcaName.toUpperCase(Locale.ROOT);
		int with = name.indexOf("WITH");
		if (with > 0) {
			try {
				return new SignatureAlgorithm(DigestAlgorithm.valueOf(name.substring(0, with).replace("SHA3-", "SHA3_").replace("-", "")));
			} catch (IllegalArgumentException e) {
				// unknown digest, reported below
			}
		}
		throw new IllegalArgumentException("unknown signature algorithm: " + jcaName);
	}
}
