package de.dalrefen.ecard.client.model.formular;

/**
 * Oberinterface für alle Formulare die im Signaturprozess z. B. im Controller
 * auftreten können.
 * 
 * 
 */
public interface Formular {

	public void addFormularChangeListener(FormularChangeListener listener);

	public void removeFormularChangeListener(FormularChangeListener listener);

	/**
	 * Each call should be paired with removeBlockRequest. The base class notifies listeners when
	 * the block is released.
	 */
	public void addBlockRequest();

	public void removeBlockRequest();

}
