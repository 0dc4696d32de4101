// Stand-in for the maker's card model: a key on a card with its certificate information.
package de.dalrefen.gov2.jca_provider.ocf.model;

import de.dalrefen.gov2.jca_provider.ocf.OCFCertificateInfo;

public class CardKey {

	public enum CardKeyTypeEnum {
		QUALIFIED_SIGNATURE;

		/** One bit per type. */
		public int getTypeValue() {
			return 1 << ordinal();
		}
	}

	private final OCFCertificateInfo info;

	public CardKey(OCFCertificateInfo info) {
		this.info = info;
	}

	/** Bit mask of the key's types: a key whose certificate allows non-repudiation counts as qualified. */
	public int getTypeValue() {
		boolean[] keyUsage = info.getX509Certificate().getKeyUsage();
		return keyUsage != null && keyUsage[1] ? CardKeyTypeEnum.QUALIFIED_SIGNATURE.getTypeValue() : 0;
	}

	public OCFCertificateInfo getInfo() {
		return info;
	}
}
