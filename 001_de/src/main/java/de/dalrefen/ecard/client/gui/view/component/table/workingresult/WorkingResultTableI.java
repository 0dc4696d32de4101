package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import java.awt.Component;
import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * getModel and setModel match JTable's own signatures, so JTable's methods implement them.
 */
public interface WorkingResultTableI {

    void setColumnWidth();

    TableModel getModel();

    void setModel(TableModel model);

    void setOrderedFocusTraversalPolicy(Vector<Component> order);

}
