/*
 * Forwards a click to an alias handler: with a fixed alias it reports that alias, and without one
 * it only signals that a selection happened.
 */
package de.dalrefen.ecard.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class AliasSelectionAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private static final String ACTION_NAME_KEY = "action.alias.selection";
	private transient AliasSelectionHandler handler;
	private String alias;
	
	protected AliasSelectionAction(Component parent, AliasSelectionHandler handler, final String alias) {
		super(ACTION_NAME_KEY, parent);
		// Passing false leaves the icon name unset, so hasIcon() reports false.
		setKeyAndIcon(false);
		this.handler = handler;
		this.alias = alias;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (alias != null) {
			handler.aliasSelected(alias);
		} else {
			handler.aliasWasSelected();
		}
		
	}

}
