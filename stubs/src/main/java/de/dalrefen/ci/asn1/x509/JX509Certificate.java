// Stand-in for the X509Certificate view of the maker's certificate library (ci): a real
// java.security.cert.X509Certificate (BouncyCastle's) over the certificate's encoding.
package de.dalrefen.ci.asn1.x509;

import java.security.cert.CertificateParsingException;

@SuppressWarnings("deprecation")
public class JX509Certificate extends org.bouncycastle.jce.provider.X509CertificateObject {

	public JX509Certificate(Certificate certificate) throws CertificateParsingException {
		super(org.bouncycastle.asn1.x509.Certificate.getInstance(certificate.getEncoded()));
	}
}
