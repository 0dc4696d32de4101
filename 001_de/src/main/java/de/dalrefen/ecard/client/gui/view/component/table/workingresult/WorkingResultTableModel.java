/*
 * Adapts an array of WorkingResult objects to table columns: each row stores only its
 * WorkingResult in cell 0 of the underlying DefaultTableModel, and getValueAt derives every
 * displayed column from it. The column layout is fixed in the constructor from the process: 4
 * columns without process-file access, 5 with it, 6 when result files can also be opened. The
 * index fields map each logical column to its position, getColumnClass reports a class per
 * position so the table can pick renderers, and isCellEditable enables only the view-action cells.
 */
package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.ViewableProcessFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class WorkingResultTableModel extends DefaultTableModel implements WorkingResultTableModelI {

    private static final long serialVersionUID = 1L;

    /**
     * The default positions match the 6-column layout; the 4-column layout moves them and sets the
     * seen and view-file columns to -1, so no index matches those. In the 5-column layout
     * viewResultColumn stays 5, a position no column reaches.
     */
    private int dateiColumn = 0;

    private int dateiSeenColumn = 1;

    private int viewDateiColumn = 2;

    private int statusColumn = 3;

    private int resultColumn = 4;

    private int viewResultColumn = 5;

    private String[] columns;

    public WorkingResultTableModel(ProcessI process) {
        super();
        // The columns array must be filled before setColumnIdentifiers reads it.
        createColumns(process);
        setColumnIdentifiers(columns);
    }

    private void createColumns(ProcessI process) {
        if (!process.canOpenProcessFile()) {
            columns = new String[4];

            dateiColumn = 0;
            dateiSeenColumn = -1;
            viewDateiColumn = -1;
            statusColumn = 1;
            resultColumn = 2;
            viewResultColumn = 3;
        } else if (process.canOpenResultFile()) {
            columns = new String[6];
        } else {
            columns = new String[5];
        }

        for (int i = 0; i < columns.length; i++) {
            // Each header key ends in the column position, for example ".list.header.text0" for
            // the first column; a text starting with "!" gives an empty header.
            String header = Messages.getString("view.step.workingstep." + process.getProcessName().getName() +
                    ".list.header.text" + i);
            columns[i] = header.startsWith("!") ? "" : header;
        }
    }

    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == dateiColumn) {
            return File.class;
        } else if (columnIndex == dateiSeenColumn) {
            return Boolean.class;
        } else if (columnIndex == viewDateiColumn) {
            return ViewFilesAction.class;
        } else if (columnIndex == statusColumn) {
            return WorkingResult.Status.class;
        } else if (columnIndex == resultColumn) {
            return List.class;
        } else if (columnIndex == viewResultColumn) {
            return ViewFilesAction.class;
        }
        // An index that matches no field falls back to DefaultTableModel's class, Object, so the
        // table's Object renderer is used.
        return super.getColumnClass(columnIndex);
    }

    public Object getValueAt(int row, int column) {

        // Every column is computed from the row's WorkingResult; a row without one shows an empty
        // string in each column.
        WorkingResult workingResult = getWorkingResultAt(row);
        if (workingResult == null) {
            return "";
        }

        if (column == dateiColumn) {
            // A zipped result shows no file; a signed file with multiple CMS signatures shows its
            // detached file, otherwise the source file is shown, with "" in place of null.
            if (workingResult.isZipped()) {
                return "";
            }
            if (workingResult.getProcessFile() instanceof ProcessSignedFile
                    && ((ProcessSignedFile) workingResult.getProcessFile()).multipleCmsSignatures) {
                ProcessSignedFile psf = (ProcessSignedFile) workingResult.getProcessFile();
                return psf.getDetachedFile() != null ? psf.getDetachedFile() : "";
            }
            return (workingResult.getSourceFile() != null) ? workingResult.getSourceFile() : "";
        } else if (column == dateiSeenColumn) {
            // The seen flag is false when there is no process file.
            return (workingResult.getProcessFile() != null) ? workingResult.getProcessFile().hasSeen() : false;
        } else if (column == viewDateiColumn) {
            return new ViewFilesAction(workingResult.getProcessFile());
        } else if (column == statusColumn) {
            return workingResult.getCurrentState();
        } else if (column == resultColumn) {
            return workingResult.getResult();
        } else if (column == viewResultColumn) {
            // The view-result action covers only the first result file, or an empty list when
            // there is none.
            List<ViewableProcessFile> pfsList = new ArrayList<>();
            if (workingResult.getResult() != null && !workingResult.getResult().isEmpty()
                    && workingResult.getResult().get(0) != null) {
                pfsList.add(new ProcessFileSeen(workingResult.getResult().get(0)));
            }
            return new ViewFilesAction(pfsList);
        } else {
            return super.getValueAt(row, column);
        }
    }

    public WorkingResult getWorkingResultAt(int row) {
        try {
            // Reads the raw stored cell; an out-of-range row such as -1 makes DefaultTableModel
            // throw, which is caught here so callers get null and treat the row as empty.
            Object obj = super.getValueAt(row, 0);
            if (!(obj instanceof WorkingResult)) {
                return null;
            }

            return (WorkingResult) obj;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isCellEditable(int row, int column) {

        if (getWorkingResultAt(row) != null) {
            // A zipped row has no editable cells; the view-file cell is editable only with a
            // process file, and the view-result cell only in FINISHED, ZIPPED or UNZIPPED state.
            if (getWorkingResultAt(row).isZipped()) {
                return false;
            }
            if (column == viewDateiColumn) {
                return getWorkingResultAt(row).getProcessFile() != null;
            }

            if (column == viewResultColumn) {
                WorkingResult workingResult = getWorkingResultAt(row);
                if (workingResult.getCurrentState().equals(WorkingResult.Status.FINISHED)
                        || workingResult.getCurrentState().equals(WorkingResult.Status.ZIPPED)
                        || workingResult.getCurrentState().equals(WorkingResult.Status.UNZIPPED)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDataVector(WorkingResult[] dataVector) {
        // Wraps each result in a one-cell row; DefaultTableModel pads rows to the column count, so
        // 3 results in the 6-column layout give 3 rows holding the result in cell 0 and nulls in
        // cells 1 to 5. The structure change it fires makes the table rebuild its columns,
        // resetting widths until setColumnWidth is called again.
        Object[][] data = new Object[dataVector.length][1];
        for (int i = 0; i < dataVector.length; i++) {
            data[i][0] = dataVector[i];
        }

        super.setDataVector(data, columns);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Stores into the raw cell; writing column 0 replaces the row's WorkingResult.
        super.setValueAt(value, row, column);
    }
}
