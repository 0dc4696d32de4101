/*
 * Combines the process form with the file, sign option, key and target folder step forms into one
 * type.
 */
package de.dalrefen.ecard.client.sign.model.formular.process;

import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectKeysFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectSignedFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;
import de.dalrefen.ecard.client.sign.model.formular.steps.SignOptionFormular;

/**
 * Declares no members of its own, so a single instance can answer every sign step.
 */
public interface SignProcessFormular extends ProcessFormular, SelectSignedFilesFormular, SignOptionFormular, SelectKeysFormular, SelectTargetFolderFormular {

}
