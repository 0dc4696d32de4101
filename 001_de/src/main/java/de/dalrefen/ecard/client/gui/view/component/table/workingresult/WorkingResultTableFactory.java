package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import de.dalrefen.ecard.client.control.process.ProcessI;

/**
 * Returns the table through its interface, so callers do not depend on the Swing class.
 */
public class WorkingResultTableFactory {

    /**
     * Throws even if reached through reflection, so no instance can exist.
     */
    private WorkingResultTableFactory() {
        throw new IllegalStateException("Utility class");
    }

    public static WorkingResultTableI createWorkingResultTable(ProcessI process) {
        return new WorkingResultTable(process);
    }
}
