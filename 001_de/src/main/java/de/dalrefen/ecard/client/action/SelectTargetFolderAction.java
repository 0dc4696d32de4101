package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Auswahl des Zielordners. Titel und Schaltfläche des Dialogs kommen aus "&lt;key&gt;.dialog.title" und
 * "&lt;key&gt;.dialog.button".
 */
public class SelectTargetFolderAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	protected transient SelectTargetFolderHandler handler;

	public SelectTargetFolderAction(String key, Component parent, SelectTargetFolderHandler handler) {
		super(key, parent);
		setKeyAndIcon(true);
		this.handler = handler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Abbruch gibt null weiter, die Ansicht stellt dann den vorherigen Zustand wieder her
		handler.setTargetFolder(chooseFolder(handler.getLastFolder()));
	}

	/**
	 * @param startFolder Ordner, in dem der Dialog beginnt
	 * @return der absolute Pfad des gewählten Ordners oder null bei Abbruch
	 */
	protected String chooseFolder(File startFolder) {
		JFileChooser chooser = new JFileChooser(startFolder);
		chooser.setPreferredSize(GUIUtils.createChooserDimension(parent));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(Messages.getString(actionKeyName + ".dialog.title"));
		if (chooser.showDialog(parent, Messages.getString(actionKeyName + ".dialog.button")) == JFileChooser.APPROVE_OPTION
				&& chooser.getSelectedFile() != null) {
			return chooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}
}
