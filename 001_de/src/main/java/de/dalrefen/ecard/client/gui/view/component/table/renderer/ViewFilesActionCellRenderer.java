/*
 * Renders the view-files action column as an icon-only cell whose tooltip lists the files the
 * action would show. Cells outside the table bounds are blanked, view actions get a centred icon
 * that is enabled only while the cell is editable, with a dimmed copy as the disabled icon, and
 * any other value resets the state a previous action cell left on this shared renderer.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.view.component.table.ViewKeyProviderAction;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.model.ViewableProcessFile;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer for a view files action
 * 
 */
public class ViewFilesActionCellRenderer extends DefaultTableCellRenderer{
		
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value,
			boolean isSelected, boolean hasFocus, final int row, final int column) {

		 // Bounds are checked first, because the view-action branch asks the table whether this
		 // row and column are editable.
		 if (table.getColumnCount() <= column || table.getRowCount() <= row) {
			setIcon(null);
			setText("");
			
		} else if (value instanceof ViewFilesAction || value instanceof ViewKeyProviderAction) {
			setEnabled(table.isCellEditable(row, column));
			setHorizontalAlignment(SwingConstants.CENTER);
			setText(null); // do only display the icons and no text, so do 
							// a null

			int iconHeight = table.getRowHeight()-2;
			ImageIcon icon = IconScalingUtils.createMultiResIcon("table.viewfile.icon", iconHeight, iconHeight);
			ImageIcon rolloverIcon = IconScalingUtils.createMultiResIcon("table.viewfile.rollover.icon", iconHeight, iconHeight);
			
			setDisabledIcon(IconScalingUtils.dimMultiResIcon(icon));
			if (isSelected && hasFocus) {
				setIcon(rolloverIcon == null ? icon : rolloverIcon);
			} else {
				setIcon(icon);
	}
		
			String message = Messages.getString("table.viewfile.tooltip");
			// Filenames are joined with a trailing space each, e.g. a.pdf and b.xml give "a.pdf
			// b.xml "; null entries or entries without a file add nothing, and an empty list
			// switches to the no-file tooltip. A key-provider action keeps the empty name.
			String filename = "";
			
			if (value instanceof ViewFilesAction) {
				List<ViewableProcessFile> files = ((ViewFilesAction) value).getFiles();
				for (ViewableProcessFile viewableProcessFile : files) {
					filename += viewableProcessFile == null || viewableProcessFile.getFile() == null ? ""
							: viewableProcessFile.getFile().getName() + " ";
		}
				if(files.isEmpty()){
					filename = null;
				}
	}
			
			// without files show the no-file tooltip
			setToolTipText(filename == null ? Messages.getString("table.viewfile.nofile.tooltip")
					: MessageFormat.format(message, filename));
			
			
			
		} else {
			setIcon(null);
			setToolTipText(null);
			setEnabled(true);
			setHorizontalAlignment(SwingConstants.LEADING);
			
		}
		
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}

}
