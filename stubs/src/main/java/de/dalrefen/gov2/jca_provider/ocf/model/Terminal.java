// Stand-in for the maker's card model: the reader a card sits in.
package de.dalrefen.gov2.jca_provider.ocf.model;

import opencard.core.terminal.CardTerminal;

public class Terminal {

	private final CardTerminal cardTerminal;

	public Terminal(CardTerminal cardTerminal) {
		this.cardTerminal = cardTerminal;
	}

	public CardTerminal getCardTerminal() {
		return cardTerminal;
	}
}
