/*
 * Form contract for a decryption process, joining the file-selection, key-selection and decrypt
 * target-folder forms and adding a password-use flag set and read through two overloads of
 * usePassword.
 */
package de.dalrefen.ecard.client.decrypt.model.formular.process;

import de.dalrefen.ecard.client.decrypt.model.formular.step.SelectDecryptTargetFolderFormular;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectKeysFormular;

public interface DecryptProcessFormular extends ProcessFormular, SelectFilesFormular, SelectKeysFormular,
        SelectDecryptTargetFolderFormular {

    void usePassword(boolean usePassword);

    Boolean usePassword();

}
