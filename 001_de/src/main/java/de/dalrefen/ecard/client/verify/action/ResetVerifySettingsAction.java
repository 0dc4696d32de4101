/*
 * Resets the verification process settings by passing VerifyProcess.PROCESS_NAME to the shared
 * settings reset action it extends.
 */
package de.dalrefen.ecard.client.verify.action;

import de.dalrefen.ecard.client.action.AbstractResetSettingsAction;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyProcess;

import java.awt.Component;

public class ResetVerifySettingsAction extends AbstractResetSettingsAction {

	private static final long serialVersionUID = 3471982482712100475L;

	protected ResetVerifySettingsAction(Component parent) {
		super(parent, VerifyProcess.PROCESS_NAME);
    }

}
