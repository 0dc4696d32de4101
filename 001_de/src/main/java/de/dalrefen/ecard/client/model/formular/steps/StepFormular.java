/*
 * Base of all step forms; adds clearing every held file.
 */
package de.dalrefen.ecard.client.model.formular.steps;

import de.dalrefen.ecard.client.model.formular.Formular;

public interface StepFormular extends Formular {

    void removeAllFiles();

}
