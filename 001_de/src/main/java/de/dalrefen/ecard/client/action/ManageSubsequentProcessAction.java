/*
 * Opens the dialog for managing subsequent processes, owned by the frame that holds the parent
 * component and backed by the given SubsequentProcessHandler.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.gui.dialog.config.ManageSubsequentProcessDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ManageSubsequentProcessAction extends AbstractSignerAction
		implements Action {

	private static final long serialVersionUID = 1L;
	private static final String ACTION_KEY_NAME = "action.subsequentprocess.manage";

	private  transient SubsequentProcessHandler handler;

	protected ManageSubsequentProcessAction(Component parentComponent,
			SubsequentProcessHandler processHandler) {
		super(ACTION_KEY_NAME, parentComponent);
		setKeyAndIcon(true);
		handler = processHandler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame parentFrame = null;
		// The owner is the parent itself if it is a JFrame, otherwise the root of its component
		// tree if that is a JFrame. In any other case, such as a parent inside a dialog, null is
		// passed as the owner.
		if (parent instanceof JFrame) {
			parentFrame = (JFrame) parent;
		} else {
			Component root = SwingUtilities.getRoot(parent);
			if (root instanceof JFrame) {
				parentFrame = (JFrame) root;
			}
		}
		ManageSubsequentProcessDialog subsequentProcessDialog = new ManageSubsequentProcessDialog(
				parentFrame, handler);
		subsequentProcessDialog.setVisible(true);
	}

}
