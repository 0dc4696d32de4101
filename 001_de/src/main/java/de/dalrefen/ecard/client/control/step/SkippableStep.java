package de.dalrefen.ecard.client.control.step;

import de.dalrefen.ecard.client.model.formular.steps.SkippableStepFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.util.XMLProperties;

/**
 * Schritt, der beim nächsten Aufruf übersprungen werden kann ("als Standard speichern").
 * Die Wahl steht im Formular und wird zusätzlich in den Properties des Schritts gespeichert.
 */
public abstract class SkippableStep extends Step {

	/** Schlüssel der gespeicherten Wahl in den Properties des Schritts */
	private static final String IS_SAVE_AS_STANDARD_PROPERTY = "isSaveAsStandardProperty";

	/** Formular des Prozesses */
	protected StepFormular form;

	protected SkippableStep(StepFactory.StepName name) {
		super(name);
	}

	@Override
	public StepFormular getForm() {
		return form;
	}

	/**
	 * merkt sich das Formular und übernimmt eine gespeicherte Wahl zum Überspringen hinein
	 */
	@Override
	public boolean setProcessFormular(StepFormular formular) {
		if (!super.setProcessFormular(formular)) {
			return false;
		}
		form = formular;
		String saved = getStepProperty(IS_SAVE_AS_STANDARD_PROPERTY);
		if (saved != null && form instanceof SkippableStepFormular) {
			((SkippableStepFormular) form).skipStep(Boolean.parseBoolean(saved), getStepName());
		}
		return true;
	}

	/**
	 * @return true, wenn das Formular den Schritt überspringen soll
	 */
	public boolean skipStep() {
		return form instanceof SkippableStepFormular && Boolean.TRUE.equals(((SkippableStepFormular) form).skipStep(getStepName()));
	}

	/**
	 * setzt die Wahl im Formular und speichert sie in den Properties des Schritts
	 * @param skip true, wenn der Schritt künftig übersprungen werden soll
	 */
	public void skipStep(boolean skip) {
		if (form instanceof SkippableStepFormular) {
			((SkippableStepFormular) form).skipStep(skip, getStepName());
		}
		setStepProperty(IS_SAVE_AS_STANDARD_PROPERTY, Boolean.toString(skip));
	}

	/**
	 * @return der Wert der Property des Schritts oder null
	 */
	public String getStepProperty(String key) {
		return stepProperties != null ? stepProperties.getProperty(key) : null;
	}

	protected void setStepProperty(String key, String value) {
		if (stepProperties == null) {
			stepProperties = new XMLProperties();
		}
		stepProperties.setProperty(key, value);
	}
}
