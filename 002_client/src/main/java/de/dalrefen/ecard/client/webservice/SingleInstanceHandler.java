package de.dalrefen.ecard.client.webservice;

public interface SingleInstanceHandler extends SignerSecureFunctionHandler{

    /**
     * Hide the Signer (if visible)
     */
    void hide();
}
