/*
 * Swing action that delegates removal of the currently selected key providers to a
 * RemoveKeyProvidersHandler; what counts as selected is left to the handler.
 */
package de.dalrefen.ecard.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class RemoveKeyProvidersAction extends AbstractSignerAction {
	private static final long serialVersionUID = 1L;
	private static final String ACTION_NAME_KEY = "action.remove.keyProviders";

	private transient RemoveKeyProvidersHandler handler;

	public RemoveKeyProvidersAction(Component parent,
			RemoveKeyProvidersHandler handler) {
		super(ACTION_NAME_KEY, parent);
		setKeyAndIcon(true);
		this.handler = handler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		handler.removeSelectedKeyProviders();

	}

}
