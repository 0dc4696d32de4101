package de.dalrefen.ecard.client.webservice;

public interface SignerSecureFunctionHandler extends SignerFunctionHandler {

    /**
     * Starts the Signer.
     *
     * @param hidden true if the signer should be non visible
     */
    boolean start(boolean hidden);
    
    /**
     * Terminates the Signer-Application.
     */
    @Override
    public void killInstance();
}
