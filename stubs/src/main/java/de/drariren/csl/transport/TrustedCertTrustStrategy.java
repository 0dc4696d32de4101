// Stand-in for the maker's signature library: trusts a TLS server whose chain holds one of the configured certificates.
package de.drariren.csl.transport;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.http.ssl.TrustStrategy;

/** Returns false for other chains, so the default trust managers decide. */
public class TrustedCertTrustStrategy implements TrustStrategy {

	private final List<Certificate> trusted;

	public TrustedCertTrustStrategy(List<Certificate> trusted) {
		this.trusted = trusted;
	}

	@Override
	public boolean isTrusted(X509Certificate[] chain, String authType) {
		return chain != null && Arrays.stream(chain).anyMatch(trusted::contains);
	}
}
