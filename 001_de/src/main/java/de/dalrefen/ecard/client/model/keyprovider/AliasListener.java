/*
 * Listener told which key provider now offers aliases to select.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import java.util.EventListener;

public interface AliasListener extends EventListener {
	public void selectAlias(final AbstractKeyProvider keyprovider);
}
