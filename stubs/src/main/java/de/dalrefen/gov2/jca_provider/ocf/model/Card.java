// Stand-in for the maker's card model: a card in a reader, its card service and its keys.
package de.dalrefen.gov2.jca_provider.ocf.model;

import de.dalrefen.common.Filter;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class Card {

	/** Card types; the stand-in's cards are all VIRTUAL (PKCS#12 files). */
	public enum CardTypeEnum {
		VIRTUAL, NPA, TCOS30_SC20M_RFID, TCOS30_SC20_RFID;

		public int getTypeValue() {
			return ordinal();
		}
	}

	private final Terminal terminal;
	private final GovCS cardService;
	private final List<CardKey> keys;

	public Card(Terminal terminal, GovCS cardService, List<CardKey> keys) {
		this.terminal = terminal;
		this.cardService = cardService;
		this.keys = keys;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public GovCS getCardService() {
		return cardService;
	}

	public int getTypeValue() {
		return CardTypeEnum.VIRTUAL.getTypeValue();
	}

	/** The keys the filter accepts, at most max of them (all for max <= 0). */
	public Collection<CardKey> getKeyCollection(Filter<CardKey> filter, int max) {
		return keys.stream().filter(filter::accept).limit(max > 0 ? max : Long.MAX_VALUE).collect(Collectors.toList());
	}
}
