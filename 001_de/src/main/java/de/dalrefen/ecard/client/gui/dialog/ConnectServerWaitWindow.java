/*
 * Wait window whose message is looked up under the "dialog.wait.server.connect" key.
 */
package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Component;

public class ConnectServerWaitWindow extends WaitWindow {

	private static final long serialVersionUID = 1L;

	public ConnectServerWaitWindow(Component parent) {
		super(parent, "dialog.wait.server.connect"); // $NON-NLS-1$
	}

}
