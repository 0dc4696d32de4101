/*
 * Table model contract that the working-result table and its mouse listener rely on. Besides the
 * redeclared TableModel methods, it looks up the WorkingResult behind a row, loads rows from a
 * WorkingResult array and exposes the raw data vector.
 */
package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import de.dalrefen.ecard.client.control.step.WorkingResult;

import java.util.Vector;

import javax.swing.table.TableModel;

public interface WorkingResultTableModelI extends TableModel {

    public WorkingResult getWorkingResultAt(int row);

    @Override
    public Object getValueAt(int row, int column);

    @Override
    public boolean isCellEditable(int row, int column);

    @Override
    public void setValueAt(Object value, int row, int column);

    @Override
    public Class<?> getColumnClass(int columnIndex);

    public void setDataVector(WorkingResult[] dataVector);

    public Vector<?> getDataVector();

}
