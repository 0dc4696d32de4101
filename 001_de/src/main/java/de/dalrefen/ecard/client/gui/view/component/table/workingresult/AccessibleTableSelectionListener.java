/*
 * Keeps the table's accessible name in step with the selected row. Once a selection change
 * settles, it joins the text of every cell in that row into one string and sets it as the table's
 * accessible name, so an assistive reader can announce the whole row. For each cell it prefers the
 * raw value when that is a String, then a non-empty tooltip from the renderer's component, then
 * the value's toString, with a blank for null.
 */
package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class AccessibleTableSelectionListener implements ListSelectionListener {

    /**
     * Table whose rows are read and whose accessible name is written; it is used instead of the
     * event source, which is only the selection model.
     */
    JTable innerTable;

    public AccessibleTableSelectionListener(JTable table) {
        this.innerTable = table;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a selection is still being changed, so the name is built
        // only once for the final selection.
        if (e.getValueIsAdjusting()) {
            return;
        }

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        // An empty table or a cleared selection sets nothing, so the previous accessible name
        // stays in place.
        if (innerTable.getRowCount() > 0 && !lsm.isSelectionEmpty()) {
            setAccessibleNameForSelectedCell(innerTable);
        }
    }

    private void setAccessibleNameForSelectedCell(JTable table) {

        String selectedCellValue = null;
        StringBuilder rowText = new StringBuilder();
        // Only the lead selected row is described; every column of it is walked, whichever column
        // is selected.
        int selectedRow = table.getSelectedRow();

        for (int selectedCol = 0; selectedCol < table.getColumnCount(); selectedCol++) {
            if ((selectedRow >= 0) && (selectedCol >= 0)) {
                selectedCellValue = table.getValueAt(selectedRow, selectedCol) == null ? " " :
                    table.getValueAt(selectedRow, selectedCol).toString();

                TableCellRenderer renderer = table.getCellRenderer(selectedRow, selectedCol);
                // Prepares the renderer's component as selected and focused, so any tooltip it
                // sets for that state can be read below.
                Component comp = renderer.getTableCellRendererComponent(
                        table, table.getValueAt(selectedRow, selectedCol), true, true, selectedRow, selectedCol);
                selectedCellValue = null;
                // A String value is used as it is; otherwise a JComponent renderer's non-empty
                // tooltip gives the text for that cell.
                if (table.getValueAt(selectedRow, selectedCol) instanceof String) {
                    selectedCellValue = table.getValueAt(selectedRow, selectedCol).toString();
                } else if (comp instanceof JComponent) {
                    JComponent jComp = (JComponent) comp;
                    if (jComp.getToolTipText() != null
                            && !jComp.getToolTipText().equals("")) {
                        selectedCellValue = jComp.getToolTipText();
                    }
                }
                // Falls back to toString, or to a single space for null, so the column still adds
                // its separator.
                if (selectedCellValue == null) {
                    selectedCellValue = table.getValueAt(selectedRow, selectedCol) == null ? " " :
                        table.getValueAt(selectedRow, selectedCol).toString();
                }
                rowText.append(selectedCellValue).append(' ');
            }
        }
        // trim removes the separator after the last cell; for example, cells "a.txt" and "Done"
        // build "a.txt Done " and become "a.txt Done".
        table.getAccessibleContext().setAccessibleName(rowText.toString().trim());
    }
}
