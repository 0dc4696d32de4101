/*
 * Renders table header cells: a String caption becomes a new borderless button carrying the
 * caption as text and tooltip, plus a mnemonic looked up by key, while other values are shown as
 * label text with a matching accessible name and description.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ProcessFileTableHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, final int row, final int column) {
		if (value instanceof String) {
			this.setText((String)value);
			this.setHorizontalAlignment(SwingConstants.CENTER);
			JButton btn = new JButton((String) value);
			btn.setToolTipText((String) value);
			btn.setBorder(null);
			btn.setHorizontalAlignment(SwingConstants.CENTER);
			btn.setMnemonic(ComponentUtils.getMnemonic("view.step.selectfiles.list.header"));
			// The button is returned directly, so the superclass renderer is not called for String
			// captions.
			return (Component) btn;
		} else {
			if(value == null) {
				setText("");
			} else {
				setText(value.toString());
				getAccessibleContext().setAccessibleName(value.toString());
				setToolTipText(value.toString());
				getAccessibleContext().setAccessibleDescription(value.toString());
			}
		}
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}
}
