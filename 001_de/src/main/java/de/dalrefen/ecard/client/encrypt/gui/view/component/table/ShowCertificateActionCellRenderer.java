/*
 * Draws a table cell that holds a ShowCertificateAction or ViewKeyProviderAction as a centred icon
 * with no text and a tooltip, and draws any other value with no icon. The icon is one static
 * ImageIcon shared by every instance, and each render rescales it to the current row height.
 * getIconHeight reports the height of that shared icon.
 */
package de.dalrefen.ecard.client.encrypt.gui.view.component.table;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.ShowCertificateAction;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.table.ViewKeyProviderAction;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.DefaultTableCellRenderer;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ShowCertificateActionCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	
	private static final String COMPONENT_KEY = "table.showcertificate";
	
	private static ImageIcon icon = (ImageIcon) ComponentUtils.getIcon(COMPONENT_KEY);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if(value instanceof ShowCertificateAction || value instanceof ViewKeyProviderAction) {
			setHorizontalAlignment(SwingConstants.CENTER);
			setText(null);
			// The icon is kept two pixels smaller than the row, so a row height of 18 gives a 16
			// by 16 image.
			final int iconHeight = table.getRowHeight()-2;
			// Because setImage replaces the image of the shared static icon, getIconHeight
			// afterwards returns the size last scaled here.
			icon.setImage(
					icon.getImage().getScaledInstance(iconHeight, iconHeight, Image.SCALE_SMOOTH));
			setIcon(icon);
			setToolTipText(Messages.getResource("action.showCertificate.tooltip"));
		} else {
			setIcon(null);
		}
		setEnabled(table.isEnabled());
		
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
	
	/**
	 * Returns -1 when ComponentUtils.getIcon gave no icon for the key.
	 */
	public int getIconHeight() {
		if (icon == null){
			return -1;
		}
		return icon.getIconHeight();
	}

}
