/*
 * Renders a process status cell, passing the status text to the string renderer and attaching a
 * tooltip built from the row's working result. The table's model must implement the working-result
 * model interface, as the row index is used to fetch the result from it.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.gui.view.component.table.workingresult.WorkingResultTableModelI;
import de.dalrefen.ecard.client.model.error.ErrorCode;

import java.awt.Component;

import javax.swing.JTable;

/**
 * 
 * <p>::Renderer Class::</p>
 * This class is a renderer for the status of a process, showing error details as tooltip.
 */
public class StatusTableCellRenderer extends StringTableCellRenderer {

	private static final long serialVersionUID = 1L;
	
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, final int row, final int column) {
		
		if (value instanceof WorkingResult.Status) {
			String tooltipText = "";
			WorkingResult workingResult = ((WorkingResultTableModelI)table.getModel()).getWorkingResultAt(row);

			ErrorCode errorCode = null;
			String details = null;
			if (workingResult.getErrorObject() != null) {
				errorCode = workingResult.getErrorObject().getErrorCode();
				details = workingResult.getErrorObject().getErrorMessage();
			}
			// A detail message wins over the error code; with neither, the tooltip is removed so
			// no empty tip shows. Example: a code with no message gives "Error: " plus the code's
			// text and a newline.
			if (details != null) {
				tooltipText = tooltipText + (details);
			} else if (errorCode != null) {
				tooltipText = "Error: "
						+ errorCode.toString() + "\n";
			}

			if (tooltipText.length() > 0) {
				setToolTipText(tooltipText);
			} else {
				setToolTipText(null);
			}
			
			return super.getTableCellRendererComponent(table, ((WorkingResult.Status)value).toString(), isSelected, hasFocus, row, column);
		} else {
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}	
	}


}
