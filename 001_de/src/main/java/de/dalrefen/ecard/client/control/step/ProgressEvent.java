package de.dalrefen.ecard.client.control.step;

/**
 * Fortschritt eines Arbeitsschritts: ein einzelnes oder die Liste aller Arbeitsergebnisse
 */
public class ProgressEvent {

	private final Object newValue;

	/**
	 * @param newValue ein WorkingResult, eine Liste davon oder null
	 */
	public ProgressEvent(Object newValue) {
		this.newValue = newValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
