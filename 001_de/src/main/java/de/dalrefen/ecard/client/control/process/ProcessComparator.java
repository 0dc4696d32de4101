/*
 * Sorts processes in ascending order of ProcessName.getProcessIndex. ProcessFactory.getProcesses
 * uses it to order its list.
 */
package de.dalrefen.ecard.client.control.process;

import java.io.Serializable;
import java.util.Comparator;

public class ProcessComparator implements Serializable, Comparator<ProcessI> {

	private static final long serialVersionUID = -4829030919505879373L;

	@Override
	public int compare(ProcessI o1, ProcessI o2) {
		// Explicit comparisons avoid subtraction overflow. For example, index -1 sorts before 0.
		if (o1.getProcessName().getProcessIndex() > o2.getProcessName()
		        .getProcessIndex()) {
			return 1;
		} else if (o1.getProcessName().getProcessIndex() < o2.getProcessName()
		        .getProcessIndex()) {
			return -1;
		} else {
			return 0;
		}
	}

}
