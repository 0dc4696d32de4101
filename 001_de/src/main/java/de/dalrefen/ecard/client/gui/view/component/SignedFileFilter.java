/*
 * Accepts directories, and non-empty files whose path ends case-insensitively in one of twelve
 * extensions: pdf, cer, crt, p7s, osci, xml, msg, eml, scs, sce, asics or asice. The description
 * shown in the chooser comes from the message key "signedfilefilter.description".
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SignedFileFilter extends FileFilter {
	
	private static final String COMPONENT_KEY = "signedfilefilter";

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File file)
	{
		// Directories always pass, so the user can still navigate into folders.
		if (file.isDirectory())
		{
			return true;
		}
		// File.length also returns 0 for files that do not exist, so those are rejected here too.
		if (file.length() == 0)
		{
			return false;
		}


			// Only the suffix counts. "REPORT.PDF" matches after lowercasing, while
			// "archive.pdf.bak" does not.
			return (file.getAbsolutePath().toLowerCase().endsWith(".pdf") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".cer") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".crt") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".p7s") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".osci") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".xml") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".msg") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".eml") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".scs") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".sce") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".asics") //$NON-NLS-1$
				|| file.getAbsolutePath().toLowerCase().endsWith(".asice") //$NON-NLS-1$
			);
	}	
	
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return Messages.getString(COMPONENT_KEY + ".description"); //$NON-NLS-1$
	}
}
