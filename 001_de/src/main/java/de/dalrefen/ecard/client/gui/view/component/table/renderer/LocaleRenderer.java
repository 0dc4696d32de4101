/*
 * Renders list entries as striped labels, showing a Locale by its display name and any other value
 * by its text form. The one label instance is set up again and returned for every entry, so each
 * call resets opacity, border, colours and text before returning it. A helper also picks an
 * enabled or greyed foreground for callers that pass a table.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

/**
 * 
 * List Cell Renderer for Locale objects.
 * 
 *
 */
public class LocaleRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	protected static final int ROW_HEIGHT = 16;

	protected static final Color DISABLED_COLOR = new Color(155, 155, 155);
	protected static final Color DISABLED_SELECT_COLOR = new Color(200, 200, 200);

	protected static final Color DISABLED_BACKGROUND = new Color(155, 155, 155);
	protected static final Color DISABLED_SELECT_BACKGROUND = new Color(200, 200, 200);

	@Override
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// A JLabel is transparent by default; without this the stripe and selection backgrounds
		// would not paint.
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setForeground(list.getForeground());

			// Even indexes get the light blue stripe and odd ones white, e.g. index 0 blue, index
			// 1 white.
			if (index % 2 == 0) {
				setBackground(new Color(221, 232, 243));
			} else {
				setBackground(Color.WHITE);
			}

		}

		if (value instanceof Locale) {			
			setText(((Locale) value).getDisplayName());
			
		} else {
			setText(value == null ? "" : value.toString());
		}	

		return this;
	}

	protected void setEnabledColor(boolean isEnabled, boolean isSelected, JTable table) {
		if (isEnabled) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
			} else {
				setForeground(table.getForeground());
			}

		} else {
			if (isSelected) {
				setForeground(DISABLED_SELECT_COLOR);	
			} else {
				setForeground(DISABLED_COLOR);
			}	
		}
	}
}
