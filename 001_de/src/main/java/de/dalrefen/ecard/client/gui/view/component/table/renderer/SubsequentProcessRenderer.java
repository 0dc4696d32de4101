/*
 * Renders follow-up process entries by column: column 0 shows the process path as text and
 * tooltip, with the system file icon when that path exists on disk, and column 1 shows the default
 * parameter without an icon.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.model.SubsequentProcess;

import java.awt.Component;
import java.io.File;

import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;

public class SubsequentProcessRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		if(value instanceof SubsequentProcess){

			SubsequentProcess subprocess = (SubsequentProcess) value;
			if(column == 0) {
				setText(subprocess.getProcess());
				setToolTipText(subprocess.getProcess());

				// A null path skips the file check and clears the icon.
				if(subprocess.getProcess() != null){
					File file = new File(subprocess.getProcess());
					if(file.exists())
						setIcon(FileSystemView.getFileSystemView().getSystemIcon(file));
					else 
						setIcon(null);
				} else {
					setIcon(null);
			}
			}

			if(column == 1) {
				setText(subprocess.getDefaultProcessParam());
				setIcon(null);
			}

		} else {
			// Non-process values only blank the text before the superclass call.
			setText(null);
		}

		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}


}
