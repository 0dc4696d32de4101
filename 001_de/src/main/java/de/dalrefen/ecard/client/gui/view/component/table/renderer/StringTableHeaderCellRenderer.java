/*
 * Wraps another header renderer and only overrides the preferred height of its component, keeping
 * the width the delegate chose.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StringTableHeaderCellRenderer implements TableCellRenderer {
	private final TableCellRenderer tableHeaderRenderer;

	public StringTableHeaderCellRenderer(TableCellRenderer defaultRenderer) {
		this.tableHeaderRenderer = defaultRenderer;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = tableHeaderRenderer.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);
		// Non-String values get a fixed 60-pixel height; String captions are measured with a
		// throwaway JLabel, and a caption containing <br> has that height doubled, e.g. 16 becomes
		// 32.
		int height = 60;
		if (value instanceof String) {
			JLabel temp = new JLabel((String)value);
			height = temp.getPreferredSize().height;
			if (temp.getText().indexOf("<br>") != -1) {
				height *= 2;
			}
		}
		comp.setPreferredSize(new Dimension(comp.getPreferredSize().width, height));
		return comp;
	}
}
