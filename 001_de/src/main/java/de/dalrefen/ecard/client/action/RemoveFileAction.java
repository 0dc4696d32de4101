/*
 * Removes files through a RemoveFileHandler: the handler first names the files to remove and then
 * receives exactly that array back.
 */
package de.dalrefen.ecard.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class RemoveFileAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private transient RemoveFileHandler removeFileHandler;

	public RemoveFileAction(String key, Component parent,
			RemoveFileHandler handler) {
		super(key, parent);
		setKeyAndIcon(true);
		this.removeFileHandler = handler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		removeFileHandler.removeFiles(removeFileHandler.getFilesToRemove());
	}

}
