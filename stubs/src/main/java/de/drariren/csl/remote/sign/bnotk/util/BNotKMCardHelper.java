// Stand-in for the maker's signature library (no registry serves it): finds the authentication key of an inserted
// card through the card provider "OCF".
package de.drariren.csl.remote.sign.bnotk.util;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Optional;

import de.dalrefen.gov2.jca_provider.OCFPrivateKey;

public final class BNotKMCardHelper {

	private BNotKMCardHelper() {
	}

	/** The first card key whose certificate allows digital signatures but not non-repudiation (an authentication key). */
	public static Optional<OCFPrivateKey> findFirstOCFPrivateKey() throws Exception {
		KeyStore cards = KeyStore.getInstance("OCF");
		cards.load(null, null);
		for (String alias : Collections.list(cards.aliases())) {
			boolean[] usage = ((X509Certificate) cards.getCertificate(alias)).getKeyUsage();
			if (usage != null && usage[0] && !usage[1]) {
				return Optional.of((OCFPrivateKey) cards.getKey(alias, null));
			}
		}
		return Optional.empty();
	}
}
