package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Zeigt Zeichenketten auf die Spaltenbreite gekürzt (Mitte ausgelassen) und den vollen Text als
 * Tooltip. Einen Tooltip, den eine Unterklasse vorher gesetzt hat, lässt er stehen.
 */
public class StringTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/** höchste Zeichenzahl der aktuellen Zelle */
	private int maxChars = Integer.MAX_VALUE;

	/** der zuletzt hier gesetzte Tooltip, um ihn von dem einer Unterklasse zu unterscheiden */
	private String ownToolTip;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		if (value instanceof String) {
			if (column < table.getColumnCount()) {
				maxChars = table.getColumnModel().getColumn(column).getWidth() / Math.max(1, JComponentUtils.getFontWidth(this));
			}
			String toolTip = getToolTipText();
			if (toolTip == null || toolTip.equals(ownToolTip)) {
				ownToolTip = MultiLineTooltips.wrapToolTip((String) value, 80);
				setToolTipText(ownToolTip);
			}
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof String) {
			setText(JComponentUtils.cutString((String) value, maxChars, JComponentUtils.CutMode.MODE_MIDDLE));
		} else {
			super.setValue(value);
		}
	}
}
