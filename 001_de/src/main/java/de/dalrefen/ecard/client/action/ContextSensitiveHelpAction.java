/*
 * Help action whose key is either the fixed "action.contextsinsitivehelp" or that key with a
 * caller-given prefix.
 */
package de.dalrefen.ecard.client.action;

import java.awt.Component;

public class ContextSensitiveHelpAction extends HelpAction {

	private static final long serialVersionUID = 1L;

	ContextSensitiveHelpAction(Component parent) {
		super("action.contextsinsitivehelp", parent);
	}

	public ContextSensitiveHelpAction(Component component, String prefix) {
		super(prefix + ".action.contextsinsitivehelp", component);
	}

	

}
