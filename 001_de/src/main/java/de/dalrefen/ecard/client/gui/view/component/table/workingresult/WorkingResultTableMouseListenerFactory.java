/*
 * Builds the working-result table mouse listener for a view and returns it as a plain
 * MouseListener; the listener reads the process name from the view on each click. The private
 * constructor throws to block instantiation.
 */
package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.step.WorkingStepView;

import java.awt.event.MouseListener;

public class WorkingResultTableMouseListenerFactory {

    private WorkingResultTableMouseListenerFactory() {
        throw new IllegalStateException("Utility class");
    }

    public static MouseListener createWorkingResultTableMouseListener(WorkingStepView view, ProcessName processName) {
        return new WorkingResultTableMouseListener(view);
    }
}
