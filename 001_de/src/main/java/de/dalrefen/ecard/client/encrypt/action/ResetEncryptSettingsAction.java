/*
 * Reset-settings action for the encryption process, handing the parent component and
 * EncryptProcess.PROCESS_NAME to the shared reset base class.
 */
package de.dalrefen.ecard.client.encrypt.action;

import de.dalrefen.ecard.client.action.AbstractResetSettingsAction;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;

import java.awt.Component;

public class ResetEncryptSettingsAction extends AbstractResetSettingsAction {

    private static final long serialVersionUID = 3471982482712100475L;

    protected ResetEncryptSettingsAction(Component parent) {
        super(parent, EncryptProcess.PROCESS_NAME);
    }

}
