// Stand-in for the maker's signature library: accepts any host name for a server presenting a configured certificate.
package de.drariren.csl.transport;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/** Other servers are checked by the default host name verifier. */
public class TrustedCertHostnameVerifier implements HostnameVerifier {

	private final List<Certificate> trusted;
	private final HostnameVerifier fallback = new DefaultHostnameVerifier();

	public TrustedCertHostnameVerifier(List<Certificate> trusted) {
		this.trusted = trusted;
	}

	@Override
	public boolean verify(String host, SSLSession session) {
		try {
			Certificate[] peer = session.getPeerCertificates();
			if (peer.length > 0 && trusted.contains(peer[0])) {
				return true;
			}
		} catch (SSLPeerUnverifiedException e) {
			return false;
		}
		return fallback.verify(host, session);
	}
}
