/*
 * File selection handler that can also report a licence type.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.model.licence.LicenceTyp;

public interface DropSelectedFileHandler extends SelectedFileHandler{
    LicenceTyp getLicenceTyp();
}
