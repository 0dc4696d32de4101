/*
 * Shows a process's per-file results as a Swing table backed by a WorkingResultTableModel built
 * from the same process, with a default renderer registered for each column class the model
 * reports. The constructor wires the model, renderers, header, a mouse listener and the
 * accessibility selection listener. setColumnWidth must run after the columns exist, and its
 * indices follow the same canOpenProcessFile and canOpenResultFile split that gives the model 4, 5
 * or 6 columns. A single click near the left edge of a file cell opens a warning or error dialog
 * with the file renderer's tooltip.
 */
package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.gui.dialog.RedundantDialog;
import de.dalrefen.ecard.client.gui.view.component.table.JTableWithFTKeys;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.BooleanSeenTableCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.DefaultTableCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.ProcessFileTableHeaderRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.StatusTableCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.StringTableCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.TableFileRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.ViewFilesActionCellRenderer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;


public class WorkingResultTable extends JTableWithFTKeys implements WorkingResultTableI {

    private static final long serialVersionUID = -856161425475852968L;

    /**
     * Process whose capability flags decide both the model's column layout and the widths set
     * here.
     */
    private final transient ProcessI process;

    private final transient WorkingResultTableModelI model;

    private transient AccessibleTableSelectionListener accessibleTableSelectionListener;

    public WorkingResultTable(ProcessI process) {
        this.process = process;

        model = new WorkingResultTableModel(process);
        // Installs the model through JTable, which builds the table columns from the model's
        // column identifiers.
        super.setModel(model);

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Renderers are chosen by the class getColumnClass returns: File for the file column, List
        // for results, Boolean for the seen flag, ViewFilesAction for the view cells, and Object
        // for anything else.
        setDefaultRenderer(File.class, new TableFileRenderer());
        setDefaultRenderer(List.class, new TableFileRenderer());
        setDefaultRenderer(String.class, new StringTableCellRenderer());
        setDefaultRenderer(WorkingResult.Status.class, new StatusTableCellRenderer());
        setDefaultRenderer(ViewFilesAction.class, new ViewFilesActionCellRenderer());
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        setDefaultRenderer(Boolean.class, new BooleanSeenTableCellRenderer());

        addMouseListener(createMouseAdapter());

        JTableHeader header = getTableHeader();
        header.setDefaultRenderer(new ProcessFileTableHeaderRenderer());
        header.setReorderingAllowed(false);
        header.setResizingAllowed(true);

        setShowGrid(false);

        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);

        // Attached to the row selection model, so the accessible name changes when the selected
        // row changes; a move between columns of the same row does not notify it.
        accessibleTableSelectionListener = new AccessibleTableSelectionListener(this);
        getSelectionModel().addListSelectionListener(accessibleTableSelectionListener);

        setFocusable(true);
        // setCellSelectionEnabled(true) switches row and column selection back on, so the net
        // result of these calls is single-cell selection; it must come after the two calls above
        // or they would turn it off again.
        setCellSelectionEnabled(true);
    }

    public void setColumnWidth() {
        // Indices follow the model layout: with a process file, 1 and 2 are the narrow seen and
        // view columns, 3 is status and 5 is the view-result column when it exists; without one, 1
        // is status and 3 is the narrow view-result column. getColumn throws for an index the
        // column model lacks.
        if (process.canOpenProcessFile()) {
            getColumnModel().getColumn(1).setMaxWidth(28);
            getColumnModel().getColumn(1).setMinWidth(20);
            getColumnModel().getColumn(2).setMaxWidth(28);
            getColumnModel().getColumn(2).setMinWidth(20);

            getColumnModel().getColumn(3).setMaxWidth(90);
            getColumnModel().getColumn(3).setMinWidth(60);
            if (process.canOpenResultFile()) {
                getColumnModel().getColumn(5).setMaxWidth(28);
                getColumnModel().getColumn(5).setMinWidth(20);
            }
        } else {
            getColumnModel().getColumn(1).setMaxWidth(90);
            getColumnModel().getColumn(1).setMinWidth(60);

            getColumnModel().getColumn(3).setMaxWidth(28);
            getColumnModel().getColumn(3).setMinWidth(20);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Lets JTable update its rows and columns first, then revalidates and repaints so a change
        // in row count reaches the surrounding layout.
        super.tableChanged(e);
        revalidate();
        repaint();
    }

    /**
     * Appends the renderer of every cell, row by row and column by column, to the caller's vector,
     * so a renderer shared by several cells appears several times; an empty model adds nothing,
     * and a renderer that is not a Component fails the cast.
     */
    public void setOrderedFocusTraversalPolicy(Vector<Component> order) {
        for (int row = 0; row < this.getModel().getRowCount(); row++) {
            for (int column = 0; column < this.getModel().getColumnCount(); column++) {
                TableCellRenderer cellRenderer = this.getCellRenderer(row, column);
                order.add((Component) cellRenderer);
            }
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        super.focusGained(e);
        // Fires an all-rows change on focus gain so the table rereads its model, then moves the
        // lead selection to row 0 so keyboard focus starts at the first row.
        super.tableChanged(new TableModelEvent(getModel()));
        getSelectionModel().setLeadSelectionIndex(0);
        revalidate();
        repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {}

    private MouseAdapter createMouseAdapter() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e == null) {
                    return;
                }

                // Double clicks return here; single clicks, and clicks counted three or more, go
                // on to the checks below.
                if (e.getClickCount() == 2) {
                    return;
                }

                if (!isOnIcon(e.getPoint())) {
                    return;
                }

                if (!(e.getSource() instanceof WorkingResultTable)) {
                    return;
                }

                WorkingResultTable table = (WorkingResultTable) e.getSource();

                int row = table.rowAtPoint(e.getPoint());
                // A click below the last row gives row -1, which the model answers with an empty
                // string, and rows with no file also yield a non-File value, so both end at the
                // check below.
                Object rowValue = table.getValueAt(row, 0);

                if (!(rowValue instanceof File)) {
                    return;
                }

                TableCellRenderer renderer = table.getDefaultRenderer(table.getColumnClass(0));
                if (!(renderer instanceof TableFileRenderer)) {
                    return;
                }
                // Renders the cell as selected and focused so the renderer sets its pane option
                // and tooltip for this file; the cast relies on the renderer returning itself as
                // the component.
                TableFileRenderer fileRenderer = (TableFileRenderer) renderer.getTableCellRendererComponent(table,
                        rowValue, true, true, row, 0);
                int paneOption = fileRenderer.getPaneOption();
                // An information state shows no dialog; a warning uses the warning title and any
                // other option uses the error title.
                if (paneOption == JOptionPane.INFORMATION_MESSAGE) {
                    return;
                }
                String optionPaneTitle;
                if (paneOption == JOptionPane.WARNING_MESSAGE) {
                    optionPaneTitle = Messages.getString("dialog.optionPane.warning");
                } else {
                    optionPaneTitle = Messages.getString("dialog.optionPane.error");
                }
                RedundantDialog.showSimpleOneOptionDialog(fileRenderer.getParent(), optionPaneTitle,
                        fileRenderer.getToolTipText(), paneOption);

            }

            private boolean isOnIcon(Point point) {
                // Accepts only the leftmost 24 pixels of the table, which lie in column 0; for
                // example, x=10 passes and x=30 does not.
                int iconBreite = 24;
                int x = (int) point.getX();
                return 0 <= x && x <= iconBreite;
            }
        };
    }
}
