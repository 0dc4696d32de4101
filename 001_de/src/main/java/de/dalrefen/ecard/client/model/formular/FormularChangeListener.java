package de.dalrefen.ecard.client.model.formular;

/**
 * Interface für einen Listener, der Änderungen an Formularen zurückgibt.
 * 
 * 
 */
public interface FormularChangeListener {
	/**
	 * Methode, die bei der Änderung eines Formulars ausgeführt wird.
	 * 
	 * @param allStateChangedFormular
	 *            Liste der geänderten Formulare.
	 */
	public void formularChanged(FormularChangedEvent allStateChangedFormular);
}
