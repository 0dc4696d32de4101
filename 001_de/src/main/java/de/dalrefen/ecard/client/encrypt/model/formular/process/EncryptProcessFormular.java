package de.dalrefen.ecard.client.encrypt.model.formular.process;

import de.dalrefen.ecard.client.encrypt.model.formular.step.SelectEncryptTargetFolderFormular;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectKeysFormular;

/**
 * The encrypt form combines the file, key and target-folder step forms and adds the password flag.
 */
public interface EncryptProcessFormular 
		extends ProcessFormular, SelectFilesFormular, SelectKeysFormular, 
			SelectEncryptTargetFolderFormular {
	
	/**
	 * hakt die Checkbox zur Passwortbenutzung im Formular an
	 * 
	 * @param value Boolean
	 */
	void usePassword(boolean value);
	
	/**
	 * fragt ab, ob die Checkbox zur Passwort verwendung ausgewählt wurde
	 * 
	 * @return Boolean
	 */
	Boolean usePassword();

}
