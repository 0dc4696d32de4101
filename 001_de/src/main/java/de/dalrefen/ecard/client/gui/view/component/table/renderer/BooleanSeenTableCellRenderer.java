package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.IconScalingUtils;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * 
 * Table Cell Renderer for showing if a file has been seen or not.
 *
 */
public class BooleanSeenTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Only Boolean values get the eye icon. Any other value clears the icon, tooltip,
		// disabled state and alignment that a previous cell set.
		if (value instanceof Boolean) {
			Boolean bValue = (Boolean) value;
			setHorizontalAlignment(SwingConstants.CENTER);

			int iconHeight = table.getRowHeight();
			ImageIcon eyeIcon = IconScalingUtils.createMultiResIcon("table.seenfile.icon", iconHeight, iconHeight);
			setIcon(eyeIcon);
			// The dimmed copy of the eye is what shows once setEnabled(false) below marks the file
			// as not seen.
			setDisabledIcon(IconScalingUtils.dimMultiResIcon(eyeIcon));
			setText(null); // do only display the icons and no text, so do 
							// a null
			setEnabled(bValue); // render dark if false (not seen)
			
			StringBuilder filename = new StringBuilder();
			// The file names come from the cell directly to the left, so this column must never be
			// column 0.
			if (table.getValueAt(row, column-1) instanceof List) {
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) table.getValueAt(row, column-1);
				for (File file : files) {
					// Every name gets a trailing space, e.g. two files give "a.pdf b.pdf ".
					filename.append(file.getName()+" ");
				}
			} else if (table.getValueAt(row, column-1) instanceof File) {
				filename.append(((File) table.getValueAt(row, column-1)).getName());
			}
			
			// depending on the file has been seen or not, set a different tooltip
			if (Boolean.TRUE.equals(bValue)) {
				// The collected names fill placeholder {0} of the message pattern.
				setToolTipText(MessageFormat.format(Messages.getString("table.seenfile.tooltip.1"), filename));
			} else {
				setToolTipText(MessageFormat.format(Messages.getString("table.seenfile.tooltip.2"), filename));
			}
			
		} else {
			setIcon(null);
			setToolTipText(null);
			setEnabled(true);
			setHorizontalAlignment(SwingConstants.LEADING);
		}

		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
