/*
 * Sets up a Swing file chooser, optionally opened at a given folder, that selects exactly one file
 * through a SimpleFileFilter labelled Images, built from the png, jpg and gif extensions.
 */
package de.dalrefen.ecard.client.gui.view.component.filechooser;

import java.io.File;

import javax.swing.JFileChooser;

public class ImageFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private String[] pics =
			{ "png", "jpg", "gif" };

	public ImageFileChooser() {
		super();
		init();
	}

	public ImageFileChooser(File lastFolder) {
		super(lastFolder);
		init();
	}

	private void init() {
		addChoosableFileFilter(new SimpleFileFilter(pics, "Images"));
		// Dropping the accept-all filter leaves the Images filter as the only choice in the type
		// box.
		setAcceptAllFileFilterUsed(false);
		setFileSelectionMode(JFileChooser.FILES_ONLY);
		setMultiSelectionEnabled(false);
	}
}
