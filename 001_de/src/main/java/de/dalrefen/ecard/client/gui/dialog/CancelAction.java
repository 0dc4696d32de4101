package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.action.AbstractSignerAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The Class CancelAction is used to create the cancel button 
 * over the dialogs.
 */
class CancelAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	/** The component that should be hidden if the cancel action takes
	 * place.
	 */
	private final Component component;

	/**
	 * Instantiates a new cancel action.
	 *
	 * @param key the key
	 * @param owner the component that shall be cancelled.
	 */
	protected CancelAction(String key, Component owner) {
		// The owner is both the action's owner and the component that is hidden.
		super(key, owner);
		this.component = owner;
		setKeyAndIcon(true);
	}

	/**
	 * Hide the component.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Hides rather than disposes, so the owner keeps its state and can be shown again.
		component.setVisible(false);
	}
}
