/*
 * Filters a Swing file chooser's listing by file name suffix, and builds the label the chooser
 * shows for this filter.
 */
package de.dalrefen.ecard.client.gui.view.component.filechooser;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Zeigt Verzeichnisse und Dateien mit einer der Endungen (ohne Punkt, Groß-/Kleinschreibung egal)
 */
public class SimpleFileFilter extends FileFilter {

	private final String[] extensions;
	private final String description;

	public SimpleFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		// Both sides are lowered with Locale.ROOT, so the default locale doesn't matter: extension
		// "PDF" accepts "Report.pdf", since both give ".pdf".
		return Arrays.stream(extensions).anyMatch(ext -> name.endsWith("." + ext.toLowerCase(Locale.ROOT)));
	}

	@Override
	public String getDescription() {
		// With description "Documents" and extensions {"pdf", "xml"} this gives "Documents (*.pdf,
		// *.xml)".
		return description + " (*." + String.join(", *.", extensions) + ")";
	}
}
