/*
 * Adds a per-step skip flag, set by step name and read back as a boxed Boolean.
 */
package de.dalrefen.ecard.client.model.formular.steps;

import de.dalrefen.ecard.client.control.step.StepFactory;

public interface SkippableStepFormular extends StepFormular {

	public void skipStep(boolean skip, StepFactory.StepName stepName);

	public Boolean skipStep(StepFactory.StepName stepName);
}
