package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

/**
 * Aktion, um das Zertifikat eines KeyProviders anzuzeigen; steht in der Anzeigespalte der Tabelle
 */
public class ViewKeyProviderAction {

	private final KeyProvider keyProvider;

	public ViewKeyProviderAction(KeyProvider keyProvider) {
		this.keyProvider = keyProvider;
	}

	public KeyProvider getKeyProvider() {
		return keyProvider;
	}
}
