// Stand-in for the maker's certificate information of a card key: the key's certificate chain.
package de.dalrefen.gov2.jca_provider.ocf;

import java.security.cert.X509Certificate;

public class OCFCertificateInfo {

	private final X509Certificate[] chain;

	public OCFCertificateInfo(X509Certificate[] chain) {
		this.chain = chain.clone();
	}

	public X509Certificate getX509Certificate() {
		return chain[0];
	}

	public X509Certificate[] getCertificateChain() {
		return chain.clone();
	}
}
