/*
 * Callbacks for an alias choice, with or without the chosen alias string.
 */
package de.dalrefen.ecard.client.action;

public interface AliasSelectionHandler {

	void aliasWasSelected();
	void aliasSelected(String selectedAlias);
	
}
