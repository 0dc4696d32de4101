package de.dalrefen.ecard.client.action;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Auswahl des Programms eines Folgeprozesses: eine einzelne, vorhandene Datei
 */
public class SelectProcessAction extends SelectFileAction {

	private static final long serialVersionUID = 1L;

	public SelectProcessAction(Component parent, SelectedFileHandler handler) {
		super("action.selectprocess", parent, handler, JFileChooser.FILES_ONLY, false, true);
	}
}
