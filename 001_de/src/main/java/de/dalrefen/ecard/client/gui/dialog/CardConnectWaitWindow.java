/*
 * Passes the owner and the resource key dialog.wait.connect.card to WaitWindow.
 */
package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Component;

public class CardConnectWaitWindow extends WaitWindow {

	private static final long serialVersionUID = 1L;

	public CardConnectWaitWindow(Component owner) {
		super(owner, "dialog.wait.connect.card");
	}
}
