/*
 * Lets the user pick signed files to verify, through the shared chooser of SelectFileAction in
 * files-only mode.
 */
package de.dalrefen.ecard.client.action;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Auswahl signierter Dateien zum Prüfen: mehrere, vorhandene Dateien
 */
public class SelectSignedFileAction extends SelectFileAction {

	private static final long serialVersionUID = 1L;

	public SelectSignedFileAction(String key, Component parent, SelectedFileHandler handler) {
		// true, true asks for several existing files, where SelectProcessAction passes false, true
		// for a single one.
		super(key, parent, handler, JFileChooser.FILES_ONLY, true, true);
	}
}
