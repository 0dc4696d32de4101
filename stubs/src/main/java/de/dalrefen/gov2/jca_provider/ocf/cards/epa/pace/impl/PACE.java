// Stand-in for the maker's PACE protocol constants (BSI TR-03110 password references).
package de.dalrefen.gov2.jca_provider.ocf.cards.epa.pace.impl;

public final class PACE {

	/** Password reference of the card access number. */
	public static final int USE_CAN_KEY = 2;

	private PACE() {
	}
}
