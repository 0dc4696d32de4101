/*
 * Opens files when a table cell holding a ViewFilesAction is clicked. The source must be a JTable
 * backed by a DefaultTableModel, and the clicked column's class must be ViewFilesAction. The
 * cell's action is then handed to the Document singleton's action factory, which creates a
 * show-file action and runs it at once. All other mouse callbacks do nothing.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.model.Document;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ViewFileTableMouseListener implements MouseListener {

	@Override
	public void mouseClicked(MouseEvent e) {

		if (e != null && e.getSource() instanceof JTable
				&& ((JTable) e.getSource()).getModel() instanceof  DefaultTableModel) {
			JTable table = (JTable) e.getSource();
			int column = table.columnAtPoint(e.getPoint());
            // The column class, not the cell's value, decides whether the click is handled.
            if(table.getColumnClass(column).equals(ViewFilesAction.class)) {
            	int row = table.rowAtPoint( e.getPoint() );

            	ViewFilesAction viewFiles = (ViewFilesAction) table.getValueAt(row, column);
            	showFiles(viewFiles);
            }
		}
	}

	private void showFiles(ViewFilesAction viewfiles) {
		// The action is triggered directly with a null event instead of through a button.
		Document.getInstance().getActionFactory().createShowFileAction(viewfiles).actionPerformed(null);
	}


	@Override
	public void mouseEntered(MouseEvent arg0) {
		// Nicht noetig
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		// Nicht noetig
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		// Nicht noetig
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		// Nicht noetig
	}
}
