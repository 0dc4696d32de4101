/*
 * Accepts directories, so the chooser can still navigate into them, and any file that exists; the
 * description text comes from the message bundle.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ContentFileFilter extends FileFilter {

	private static final String COMPONENT_KEY = "contentfilefilter";

	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return true;
		}
		return file.exists();
	}

	@Override
	public String getDescription() {
		return Messages.getString(COMPONENT_KEY + ".description");
	}

}
