// Stand-in for the maker's PACE constants of PC/SC readers.
package de.dalrefen.basecard.terminal.pcsc;

public final class PaceConstants {

	private PaceConstants() {
	}

	/** Capabilities a reader reports; ESIGN: the reader supports PACE for the eSign application. */
	public enum PaceCapabilityEnum {
		ESIGN
	}
}
