/*
 * Notified when a terminal model is added or removed.
 */
package de.dalrefen.ecard.client.model.keyprovider.mcard;

import java.util.EventListener;

public interface TerminalListener extends EventListener {

    public void terminalAdded(TerminalModel terminal);
    public void terminalRemoved(TerminalModel terminal);

}
