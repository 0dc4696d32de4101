/*
 * A single-selection file chooser that offers the content filter next to the accept-all filter and
 * shows platform icons for files.
 */
package de.dalrefen.ecard.client.gui.view.component;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class ContentFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public ContentFileChooser() {
		this.initGUI();
	}

	private void initGUI() {
		this.setAcceptAllFileFilterUsed(true);
		this.setMultiSelectionEnabled(false);
		this.addChoosableFileFilter(new ContentFileFilter());
	}

	public ContentFileChooser(final File currentDirectory) {
		super(currentDirectory);
		this.initGUI();
	}

	/**
	 * Asks the platform file system view for the native icon first and falls back to the
	 * look-and-feel icon from the superclass when that returns null.
	 */
	@Override
	public Icon getIcon(final File f) {
		Icon fileIcon = FileSystemView.getFileSystemView().getSystemIcon(f);
		if (fileIcon == null) {
			fileIcon = super.getIcon(f);
		}
		return fileIcon;
	}

}
