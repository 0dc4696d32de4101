package de.dalrefen.ecard.client.action;

import java.io.File;

/**
 * Empfänger der in einem Dateiauswahldialog gewählten Dateien
 */
public interface SelectedFileHandler {

	/**
	 * @return der Ordner, in dem die Auswahl beginnt (darf null sein)
	 */
	File getLastFolder();

	/**
	 * @param file die gewählte Datei, null bei Abbruch
	 */
	void setFileToLoad(File file);

	/**
	 * @param files die gewählten Dateien, null bei Abbruch
	 */
	void setFilesToLoad(File[] files);
}
