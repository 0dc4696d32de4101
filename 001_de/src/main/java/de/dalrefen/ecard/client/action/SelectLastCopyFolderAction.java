package de.dalrefen.ecard.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Auswahl des Ordners der lokalen Kopie
 */
public class SelectLastCopyFolderAction extends SelectTargetFolderAction {

	private static final long serialVersionUID = 1L;

	public SelectLastCopyFolderAction(String key, Component parent, SelectTargetFolderHandler handler) {
		super(key, parent, handler);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String folder = chooseFolder(handler.getLastLocalCopyFolder());
		// null hieße "lokale Kopie löschen", daher bleibt bei Abbruch alles, wie es ist
		if (folder != null) {
			handler.setLocalCopyFolder(folder);
		}
	}
}
