/*
 * Shows subsequent processes in a read-only two-column table. setData fills the model from a list,
 * and getSelectedData maps the user's selected rows back to the process objects stored in that
 * model.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ecard.client.gui.view.component.table.renderer.SubsequentProcessRenderer;
import de.dalrefen.ecard.client.model.SubsequentProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabelle der Folgeprozesse: Programm mit Icon und Standardparameter
 */
public class SubsequentProcessTable extends JTableWithFTKeys {

	private static final long serialVersionUID = 1L;
	private final SubsequentProcessTableModel model = new SubsequentProcessTableModel();

	public SubsequentProcessTable() {
		super();
		setModel(model);
		// The model reports SubsequentProcess for both columns, so this one renderer draws every
		// cell.
		setDefaultRenderer(SubsequentProcess.class, new SubsequentProcessRenderer());
		getTableHeader().setReorderingAllowed(false);
		setShowGrid(false);
	}

	public void setData(List<SubsequentProcess> processes) {
		// A null list gives zero rows and so clears the table. Each row holds the same process
		// object in both columns.
		Object[][] data = new Object[processes == null ? 0 : processes.size()][];
		for (int i = 0; i < data.length; i++) {
			data[i] = new Object[] { processes.get(i), processes.get(i) };
		}
		model.setDataVector(data);
	}

	/**
	 * @return die Folgeprozesse der gewählten Zeilen
	 */
	public List<SubsequentProcess> getSelectedData() {
		List<SubsequentProcess> selected = new ArrayList<>();
		for (int row : getSelectedRows()) {
			// View rows are converted to model rows, so the lookup still matches if a sorter
			// reorders the view. Column 0 holds the process.
			selected.add((SubsequentProcess) model.getValueAt(convertRowIndexToModel(row), 0));
		}
		return selected;
	}
}
