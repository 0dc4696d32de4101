// Stand-in for the maker's usage type of card keys and algorithms.
package de.dalrefen.basecard.common.crypto;

public interface UsageRelated {

	enum Usage {
		SIGNATURE
	}
}
