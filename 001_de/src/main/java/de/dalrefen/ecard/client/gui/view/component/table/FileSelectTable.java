/*
 * Shows a list of files as a read-only, one-column Swing table. Each row is a Vector holding one
 * value in column 0, and that row Vector is handed to a DefaultTableModel. The setListData
 * overloads rewrite this shared row data in place and then fire a model change. getFiles and
 * getSelectedValues read values back from the same rows. A separate files list is also kept, and
 * only the constructors and the first two setListData overloads update it.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.TableFileRenderer;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class FileSelectTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Single header entry, filled in init from the localized header text.
	 */
	private transient Vector<Object > columnsName = new Vector<>();

	/**
	 * Shared with the model, so changes made here are what the table shows.
	 */
	private transient Vector<Object> data = new Vector<>();

	private List<File> files = new ArrayList<>();

	public FileSelectTable() {
		init();
	}

	public FileSelectTable(List<File> files) {
		this.files = files;
		init();
	}

	/**
	 * The header name must be added before the model is built from columnsName. Registering the
	 * renderer for File.class matches the column class the model reports for column 0.
	 */
	private void init() {
		this.columnsName.add(Messages.getResource("view.step.selectfiles.list.header.text"));

		for (File file : this.files) {
			// each table row is a Vector holding the file
			Vector<Object> v = new Vector<>();
			v.add(file);
			data.add(v);
		} // for

		TableFileRenderer fileRenderer = new TableFileRenderer();
		setDefaultRenderer(File.class, fileRenderer);

		setModel(new FileSelectTableModel(data, columnsName));

		setShowGrid(false);

		JTableHeader header = getTableHeader();
		header.setDefaultRenderer(new TableFileHeaderRenderer());

		setBorder(null);
	}

	public void setListData(List<File> files) {
		this.files = files;
		// files.toArray() returns Object[], so this call goes straight to the Object[] overload
		// and leaves the files list as it was just assigned.
		setListData(files.toArray());
	}


	public void setListData(File[] list) {
		// This clears and refills whichever list files refers to at that point, which may be a
		// list passed in by a caller.
		this.files.clear();
		for (File file : list) {
			this.files.add(file);
		}
		setListData((Object[]) list);
	}

	public void setListData(Object[] array) {
		// Rows are changed directly in the model's data; the model event drops the old selection,
		// and repaint and revalidate redraw the table.
		this.data.clear();
		for (Object o : array) {
			Vector<Object> v = new Vector<>();
			v.add(o);
			this.data.add(v);
		}
		((DefaultTableModel) getModel()).fireTableDataChanged();
		repaint();
		revalidate();
	}

	/**
	 * Takes the value in column 0 of each selected row, looked up by index in the row data, and
	 * returns them in selection order. The result is empty when nothing is selected.
	 */
	public Object[] getSelectedValues() {
		List<Object> objects = new ArrayList<>();
		int rows[] = getSelectedRows();
		for (int index : rows) {
				Vector v = (Vector) data.get(index);
				Object file = v.get(0);
				objects.add(file);
		}
		return objects.toArray();
	}


	private static class FileSelectTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;

		public FileSelectTableModel(Vector data, Vector<Object> columnsName) {
			super(data, columnsName);
		}

		/**
		 * Reporting File for column 0 makes the table use the TableFileRenderer registered in
		 * init.
		 */
		@Override
		public Class<?> getColumnClass(int column) {
			if (column == 0) {
				return File.class;
			} else {
				return super.getColumnClass(column);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}

	/**
	 * Draws each header cell as centered text using the look and feel's table-header colors and
	 * the table's own font.
	 */
	private static class TableFileHeaderRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			setText(value.toString());
			setFont(table.getFont());
			setBorder(null);
			setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(true);

	        setBackground(UIManager.getColor("TableHeader.background"));
	        setForeground(UIManager.getColor("TableHeader.foreground"));
			return this;
		}
	}

	/**
	 * Builds the result from the displayed rows, not from the files field, and casts every cell to
	 * File.
	 */
	public List<File> getFiles() {
		List<File> allFiles = new ArrayList<>();
		for (Object o : data) {
			Vector<?> v = (Vector<?>)o;
			File file = (File) v.get(0);
			allFiles.add(file);
		}
		return allFiles;
	}
}
