package de.dalrefen.ecard.client.action;

/**
 * Implemented by components that must react when the selected process step changes while the step
 * dialog stays open.
 */
public interface StepDisplayHandler {

	/**
	 * stepDisplayed is called if the selection of a process step was changed
	 * while the step dialog is still displayed.
	 * 
	 * @param hasApply
	 *            describes whether some actions can be applied or not
	 *            (otherwise some components in step could be hidden or
	 *            disabled).
	 */
	public void stepDisplayed(boolean hasApply);
}
