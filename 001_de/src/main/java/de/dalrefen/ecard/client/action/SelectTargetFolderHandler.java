package de.dalrefen.ecard.client.action;

import java.io.File;

/**
 * Empfänger der Wahl des Zielordners und des Ordners der lokalen Kopie
 */
public interface SelectTargetFolderHandler {

	File getLastFolder();

	File getLastLocalCopyFolder();

	/**
	 * @param path der gewählte Zielordner, null bei Abbruch
	 */
	void setTargetFolder(String path);

	/**
	 * @param path der Ordner der lokalen Kopie, null löscht ihn
	 */
	void setLocalCopyFolder(String path);

	void setSameAsSource();
}
