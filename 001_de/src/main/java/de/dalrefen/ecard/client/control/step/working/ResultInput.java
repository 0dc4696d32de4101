package de.dalrefen.ecard.client.control.step.working;

import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * Diese Klasse ist der Übergabetyp für das Ergebnis einer Bearbeitungsarbeitsstufe.
 * Sie enthält sowohl ein WorkingResult als auch eine Integer-Variable errorCounter, 
 * in der die Anzahl der aufgetretenen Fehler gespeichert wird.
 *
 */
public class ResultInput {
	public final SignerException exception;
	public final WorkingResult workingResult;
	/**
	 * Unlike the other fields, errorCounter is not final, so a receiver can update the count in
	 * place.
	 */
	public Integer errorCounter;
	public final Object parameter;

	public ResultInput(SignerException exception, WorkingResult workingResult,
			Integer errorCounter, Object param) {
		super();
		this.exception = exception;
		this.workingResult = workingResult;
		this.errorCounter = errorCounter;
		this.parameter = param;
	}

	public ResultInput(SignerException exception, WorkingResult workingResult,
			Integer errorCounter) {
		// Leaves parameter set to null.
		this(exception, workingResult, errorCounter, null);
	}

	public Object getParameter() {
		return parameter;
	}
}
