/*
 * Table model with two columns: a localized header over the key provider column and an empty
 * header over the action column. getColumnClass gives KeyProvider for column 0 and
 * ViewKeyProviderAction for the last column. Only the last column is editable.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class CertificatesTableModel extends DefaultTableModel implements TableModel {

	private static final long serialVersionUID = 1L;
	private String[] columns;

	public CertificatesTableModel() {
		super();
		createColumns();
		this.setColumnIdentifiers(columns);
	}

	/**
	 * Reads the row vector directly; a null cell is retried through the superclass and then
	 * replaced by an empty string, so callers never receive null. An out-of-range row or column
	 * throws from the vector.
	 */
	public Object getValueAt(int row, int column) {
		Object result = null;

		Vector v = this.getDataVector().get(row);

		result = v.get(column);
		if (result == null) {
			result = super.getValueAt(row, column);
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return KeyProvider.class;
		}
		if (columnIndex == getColumnCount()-1) {
			return ViewKeyProviderAction.class;
		}
		return super.getColumnClass(columnIndex);
	}
	
	@Override
    public boolean isCellEditable(int row, int col) { 
      return col == getColumnCount() - 1;
    }

	public void setDataVector(Object[][] data){
		super.setDataVector(data, columns);
	}

	/**
	 * Index 1 stays empty, giving the action column a blank header.
	 */
	private void createColumns() {
		columns = new String[] { "", "" };
		columns[0] = Messages.getString("view.step.selectcertificate.list.header.text");
	}
}
