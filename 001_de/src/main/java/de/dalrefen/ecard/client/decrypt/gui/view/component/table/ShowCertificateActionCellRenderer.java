/*
 * Renders table cells holding a ShowCertificateAction or ViewKeyProviderAction as a centred icon
 * without text, scaled to the row height. The rollover icon is used when the cell is both selected
 * and focused. Any other value gets no icon, and every cell follows the table's enabled state.
 */
package de.dalrefen.ecard.client.decrypt.gui.view.component.table;

import de.dalrefen.ecard.client.action.ShowCertificateAction;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.view.component.table.ViewKeyProviderAction;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.DefaultTableCellRenderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ShowCertificateActionCellRenderer extends DefaultTableCellRenderer {

	private static final String COMPONENT_KEY = "table.showcertificate";

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -9084989914023036493L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The renderer is reused across cells, so the icon must be cleared here or a previous
		// action icon would appear on unrelated cells.
		if (!(value instanceof ShowCertificateAction) && !(value instanceof ViewKeyProviderAction)) {
			this.setIcon(null);
		} else {
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setText(null);

			// Icon is two pixels smaller than the row; for a row height of 20 both icons are
			// requested at 18×18.
			int iconHeight = table.getRowHeight() - 2;
			ImageIcon icon = IconScalingUtils.createMultiResIcon(COMPONENT_KEY + ".icon", iconHeight, iconHeight);
			ImageIcon rolloverIcon = IconScalingUtils.createMultiResIcon(COMPONENT_KEY + ".rollover.icon", iconHeight,
					iconHeight);

			if (isSelected && hasFocus) {
				// Falls back to the normal icon when no rollover icon could be created.
				this.setIcon(rolloverIcon == null ? icon : rolloverIcon);
			} else {
				this.setIcon(icon);
			}
		}
		this.setEnabled(table.isEnabled());
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
