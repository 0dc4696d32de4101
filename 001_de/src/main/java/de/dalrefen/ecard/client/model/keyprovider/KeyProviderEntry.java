/*
 * Pairs a provider source type with a key usage and an optional provider reference, which stays
 * null until setKeyProvider is called; the fields are package-visible, so classes in this package
 * can change them directly.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ecard.client.model.KeyUsage;

public class KeyProviderEntry {

	KeyProviderSource type;
	KeyUsage keyUsage;
	AbstractKeyProvider keyProvider = null;

	public KeyProviderEntry(KeyProviderSource type, KeyUsage keyUsage) {
		this.type = type;
		this.keyUsage = keyUsage;
	}

	public KeyProviderSource getKeyProviderType() {
		return type;
	}

	public KeyUsage getKeyUsage() {
		return keyUsage;
	}

	public void setKeyProvider(AbstractKeyProvider keyProvider) {
		this.keyProvider = keyProvider;
	}

	public AbstractKeyProvider getKeyProvider() {
		return keyProvider;
	}


}
