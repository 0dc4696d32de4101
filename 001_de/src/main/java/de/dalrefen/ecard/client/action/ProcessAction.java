/*
 * Swing action bound to one ProcessName; triggering it only asks the ProcessActionHandler to start
 * that process.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.control.process.ProcessName;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Action, die ueber den {@link ProcessActionHandler} einen Prozess startet.
 */
public class ProcessAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private transient ProcessActionHandler handler;
	private transient ProcessName processName;

	private static final String ACTION_NAME_KEY = "action.";

	ProcessAction(Component parent, ProcessName processName,
			ProcessActionHandler handler) {
		// The resource key is built from the process name, so a name of sign gives the key
		// action.sign.
		super(ACTION_NAME_KEY + processName.getName(), parent);
		this.handler = handler;
		this.processName = processName;
		setKeyAndIcon(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		handler.startProcess(processName);
	}
}
