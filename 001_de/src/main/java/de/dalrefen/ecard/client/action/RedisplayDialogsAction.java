/*
 * Makes hidden dialogs appear again by clearing every suppressed-element entry in Config and
 * deleting one stored preference.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.model.Config;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

/**
 * Action um die ausblendbaren, redundanten Dialoge zurucksetzen
 * 
 * 
 */
public class RedisplayDialogsAction extends AbstractSignerAction {

	private static final String ACTION_NAME_KEY = "action.redisplaydialogs";
	private static final long serialVersionUID = -1386762494727222507L;

	RedisplayDialogsAction(Component parentComponent) {
		super(ACTION_NAME_KEY, parentComponent);
		setKeyAndIcon(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Config.getInstance().removeAllSuppressedElement();
		Preferences signerNode = Preferences.userRoot()
				.node("de/drariren/boreum");
		// The run_local_app entry in this user preferences node is removed only when it is
		// present; other keys in the node stay untouched.
		if (null != signerNode.get("run_local_app", null)) {
			signerNode.remove("run_local_app");
		}
	}
}
