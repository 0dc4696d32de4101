// Stand-in for the maker's card key: a private key that never leaves its (virtual) card. Only the
// provider's Signature and Cipher services use it, after the card's PIN check.
package de.dalrefen.gov2.jca_provider;

import de.dalrefen.basecard.common.crypto.Algorithm;
import de.dalrefen.basecard.common.crypto.UsageRelated;
import de.dalrefen.gov2.jca_provider.ocf.OCFCertificateInfo;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.security.PrivateKey;

public class OCFPrivateKey implements PrivateKey {

	private static final long serialVersionUID = 1L;

	private final transient GovCS cardService;
	private final transient PrivateKey key;
	private final transient OCFCertificateInfo info;

	public OCFPrivateKey(GovCS cardService, PrivateKey key, OCFCertificateInfo info) {
		this.cardService = cardService;
		this.key = key;
		this.info = info;
	}

	public GovCS getCardService() {
		return cardService;
	}

	public OCFCertificateInfo getOCFCertificatInfo() {
		return info;
	}

	/** The JCA name of the algorithm to use the key with (SHA-256 with RSA or ECDSA). */
	public Algorithm<OCFPrivateKey, ?> getRecommendedAlgorithm(UsageRelated.Usage usage) {
		String name = "SHA256with" + (getAlgorithm().startsWith("EC") ? "ECDSA" : "RSA");
		return () -> name;
	}

	PrivateKey getCardInternalKey() {
		return key;
	}

	@Override
	public String getAlgorithm() {
		return key.getAlgorithm();
	}

	/** Card keys cannot be exported. */
	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		return null;
	}
}
