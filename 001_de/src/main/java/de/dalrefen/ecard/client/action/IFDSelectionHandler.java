package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * Callback receiving the tag of the IFD the user selected.
 */
public interface IFDSelectionHandler {
    
    /**
     * Notification about IFD selection
     * 
     * @throws SignerException if Keys could not have been imported.
     */
    void ifdSelected(String ifdTag) throws SignerException;
}
