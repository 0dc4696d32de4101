// Stand-in for the maker's key store listener: told when a card key appears or goes.
package de.dalrefen.gov2.jca_provider;

import java.util.EventListener;

public interface OCFKeyStoreListener extends EventListener {

	void aliasAdded(String alias);

	void aliasRemoved(String alias);
}
