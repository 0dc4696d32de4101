package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Component;

/**
 * Warteanzeige, die angezeigt wird, wenn die Karte zurueckgesetzt wird. Diese Klasse leitet von {@link
 * WaitWindow} ab.
 */
public class ResetCardWaitWindow extends WaitWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * Passes the message key for the card-reset text to WaitWindow.
	 */
	public ResetCardWaitWindow(Component parent) {
		super(parent, "dialog.wait.reset.card");
	}

}
