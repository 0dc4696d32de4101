/*
 * Renders the action column of a table as an icon-only cell for certificate and key-provider view
 * actions, picking a rollover variant for the focused selected cell. Since one renderer instance
 * paints every cell, other values clear the icon, tooltip and centred alignment set by a previous
 * action cell; the superclass then finishes the component.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.ShowCertificateAction;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.view.component.table.ViewKeyProviderAction;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer for a view certificate action
 * 
 */
public class ShowCertificateActionCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1169586834510353357L;

    private static final String COMPONENT_KEY = "table.showcertificate";

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, final int row, final int column) {

        if (value instanceof ShowCertificateAction || value instanceof ViewKeyProviderAction) {

            setHorizontalAlignment(SwingConstants.CENTER);
            setText(null); // do only display the icons and no text, so do
                           // a null

            int iconHeight = table.getRowHeight() - 2;
            ImageIcon icon = IconScalingUtils.createMultiResIcon(
                    COMPONENT_KEY + ".icon", iconHeight, iconHeight);
            ImageIcon rolloverIcon = IconScalingUtils.createMultiResIcon(
                    COMPONENT_KEY + ".rollover.icon", iconHeight, iconHeight);
            if (isSelected && hasFocus) {
                // When no rollover image was created (null), the plain icon is used instead.
                setIcon(rolloverIcon == null ? icon : rolloverIcon);
            } else {
                setIcon(icon);
            }

            setToolTipText(Messages.getResource(COMPONENT_KEY + ".tooltip")); // set tooltip
        } else {
            setIcon(null);
            setToolTipText(null);
            setHorizontalAlignment(SwingConstants.LEADING);
        }
        // follow the table's enabled state on every rendering
        setEnabled(table.isEnabled());
        return super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
    }

}
