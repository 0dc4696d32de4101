package de.dalrefen.ecard.client.webservice.client;

import java.awt.TrayIcon;

/**
 * Lets request handling show progress or error messages to the user and show or hide the GUI. The
 * type picks the message style.
 */
public interface SignerInstanceServiceConnector {

	/**
	 * Zeigt folgende Nachricht innerhalb des Panels an. Z.B. für
	 * "Signatur wird erzeugt..." oder "Fehler bei der
	 * Signaturerzeugung...."
	 *
	 * @param caption
	 * @param text
	 * @param type
	 */
	void displayMessage(String caption, String text, TrayIcon.MessageType type);

	/**
	 * @return true falls GUI sichtbar, sonst nicht
	 */
	boolean isGUIVisible();

	/**
	 * @param visible
	 *            true, falls GUI sichtbar gestellt werden soll, sonst
	 *            falls GUI ausgeblendet werden soll
	 */
	void setGUIVisible(boolean visible);
}
