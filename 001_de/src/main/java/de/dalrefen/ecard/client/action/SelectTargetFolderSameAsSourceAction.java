/*
 * Fires without any dialog and hands the decision straight to the handler's setSameAsSource, so
 * the target folder follows the source file's folder, unlike SelectTargetFolderAction, which asks
 * for a path.
 */
package de.dalrefen.ecard.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Setzt den Zielordner auf den Ordner der Quelldatei
 */
public class SelectTargetFolderSameAsSourceAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private transient SelectTargetFolderHandler handler;

	public SelectTargetFolderSameAsSourceAction(String key, Component parent, SelectTargetFolderHandler handler) {
		super(key, parent);
		setKeyAndIcon(true);
		this.handler = handler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		handler.setSameAsSource();
	}
}
