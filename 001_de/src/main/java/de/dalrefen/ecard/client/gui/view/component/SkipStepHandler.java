/*
 * Contract for a view whose step can be skipped: it exposes that step, the skip flag and whether
 * the step is complete.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.control.step.SkippableStep;

public interface SkipStepHandler
{
    SkippableStep getSkippableStep();

    boolean getSkipStep();

    public void setSkipStep(boolean b);

    public boolean isStepComplete();

}
