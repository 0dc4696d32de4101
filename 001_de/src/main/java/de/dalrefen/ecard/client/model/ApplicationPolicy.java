package de.dalrefen.ecard.client.model;

/**
 * Used to define an applications policy to the identification process.
 * 
 */
public enum ApplicationPolicy {
    /**
     * The given application keeps showing up after a finished identifiication.
     */
    showBeyond,
    /**
     * The application is closed after the identification process.
     */
    hideAfterProcess,
    /**
     * The policy is determined by the application setting.
     */
    useDefault;
}
