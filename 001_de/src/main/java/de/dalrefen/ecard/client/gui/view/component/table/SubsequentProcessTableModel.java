/*
 * Backs SubsequentProcessTable with localized headers, one column class and cells that can't be
 * edited.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.model.SubsequentProcess;

import javax.swing.table.DefaultTableModel;

/**
 * Zwei Spalten (Programm, Parameter); jede Zeile trägt den Folgeprozess in beiden Zellen.
 */
public class SubsequentProcessTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;
	private final String[] columns = { Messages.getString("config.dialog.subsequentprocess.table.process"),
			Messages.getString("config.dialog.subsequentprocess.table.parameter") };

	public SubsequentProcessTableModel() {
		super();
		setColumnIdentifiers(columns);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Giving every column the same class lets one default renderer, registered for
		// SubsequentProcess, draw both cells.
		return SubsequentProcess.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void setDataVector(Object[][] data) {
		// Passes the stored headers again, because DefaultTableModel.setDataVector replaces the
		// column identifiers with the ones it is given.
		super.setDataVector(data, columns);
	}
}
