package de.dalrefen.ecard.client.encrypt.gui.step;

import de.dalrefen.ecard.client.encrypt.control.step.SelectFiles;

/**
 * Step view for choosing the files to encrypt: the same file table as for decrypting.
 */
public class SelectFilesView extends de.dalrefen.ecard.client.decrypt.gui.step.SelectFilesView
{
	private static final long serialVersionUID = 1L;

	public SelectFilesView(final SelectFiles step)
	{
		super(step);
	}
}
