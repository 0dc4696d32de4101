package de.dalrefen.ecard.client.control.step;

import javax.swing.event.ChangeEvent;

/**
 * Wird von einem Schritt über Zustandsänderungen benachrichtigt
 */
public interface StepChangedListener {

	/**
	 * @param e Ereignis mit dem Schritt als Quelle, oder null bei einem Aufruf aus der Ansicht selbst
	 */
	void stateChanged(ChangeEvent e);

	/**
	 * @param active true, wenn der Schritt gestartet wurde, false, wenn er beendet wurde
	 */
	void setActive(boolean active);
}
