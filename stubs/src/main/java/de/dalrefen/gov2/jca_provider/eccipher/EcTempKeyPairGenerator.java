// Stand-in for the maker's EC helper: an ephemeral key pair on the recipient's curve, for ECDH
// key agreement when encrypting to an EC certificate.
package de.dalrefen.gov2.jca_provider.eccipher;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.cert.X509Certificate;

public final class EcTempKeyPairGenerator {

	private EcTempKeyPairGenerator() {
	}

	public static KeyPair generateKeyPair(X509Certificate recipient, String providerName) throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", providerName);
		generator.initialize(((ECPublicKey) recipient.getPublicKey()).getParams());
		return generator.generateKeyPair();
	}
}
