/*
 * Renders table cells whose value is a ShowCertificateAction or ViewKeyProviderAction as a centred
 * icon sized to the row height. Any other value is rendered without an icon. The superclass then
 * finishes the cell configuration.
 */
package de.dalrefen.ecard.client.sign.gui.view.component.table;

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

    /**
     * Loaded once when the class is initialised and shared by every instance of this renderer.
     */
    private static ImageIcon icon = (ImageIcon) ComponentUtils.getIcon(COMPONENT_KEY);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

	if (value instanceof ShowCertificateAction || value instanceof ViewKeyProviderAction) {
	    setHorizontalAlignment(SwingConstants.CENTER);
	    setText(null);
	    // Leaves one pixel above and one below the icon; for example, a row height of 20 gives an
	    // 18 by 18 icon.
	    int iconHeight = table.getRowHeight() - 2;
	    // Replaces the image of the shared icon, so getIconHeight and every renderer see the size
	    // from the most recent render.
	    icon.setImage(icon.getImage().getScaledInstance(iconHeight, iconHeight, Image.SCALE_SMOOTH));
	    setIcon(icon);
	} else {
	    setIcon(null);
	}
	setEnabled(table.isEnabled());
	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    public int getIconHeight() {
	// Returns -1 when no icon was loaded, otherwise the height of the icon's current image.
	if (icon == null) {
	    return -1;
	} else {
	    return icon.getIconHeight();
	}
    }
}
