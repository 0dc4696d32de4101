/*
 * Combines the general process form, the signed-file selection step and the verification options
 * into one contract for a whole verification run.
 */
package de.dalrefen.ecard.client.verify.model.formular.process;

import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectSignedFilesFormular;
import de.dalrefen.ecard.client.verify.model.formular.steps.VerifyOptionFormular;

public interface VerifyProcessFormular extends ProcessFormular, SelectSignedFilesFormular, VerifyOptionFormular {

}
