/*
 * Turns clicks on a working-result table into file-viewing actions for a working step view. A
 * meta-down click, which AWT reports for the right button, shows the process's popup menu for the
 * row's source file. A single click on a ViewFilesAction cell uses that cell's action, and a
 * double click on the file or result column builds one when the process can open that kind of
 * file. The action runs through the document's action factory, and after a successful show outside
 * the result columns the view refreshes the row.
 */
package de.dalrefen.ecard.client.gui.view.component.table.workingresult;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.gui.step.WorkingStepView;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.ViewableProcessFile;
import de.drariren.csl.uom.Response;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class WorkingResultTableMouseListener extends MouseAdapter {

    protected WorkingStepView view;

    /**
     * Outcome of the last showFiles call, kept after the click.
     */
    protected boolean shown;

    /**
     * Fixed positions of the file and result columns in the layouts that have a process file.
     */
    private static final int DATEI_COLUMN = 0;

    private static final int RESULT_COLUMN = 4;

    public WorkingResultTableMouseListener(WorkingStepView v) {
        this.view = v;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e == null) {
            return;
        }

        if (!(e.getSource() instanceof JTable)) {
            return;
        }

        if (!(((JTable) e.getSource()).getModel() instanceof DefaultTableModel)) {
            return;
        }

        JTable table = (JTable) e.getSource();

        ViewFilesAction viewFilesAction = null;
        int column = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());
        // A click below the rows gives row -1, for which getWorkingResultAt returns null.
        WorkingResult result = ((WorkingResultTableModelI) table.getModel()).getWorkingResultAt(row);
        // click outside of any row
        if (result == null) {
            return;
        }
        int clicks = e.getClickCount();
        ProcessName processName = view.getWorkingStep().getParent().getProcessName();

        // A right-button (meta) click selects the clicked row before showing the popup at the
        // click point; no popup is shown when the process returns null.
        if (e.isMetaDown()) {
            JPopupMenu popUpMenu = Document.getInstance().getProcessFactory().getProcess(processName)
                    .getPopUpMenu(table, result.getSourceFile());
            if (popUpMenu != null) {
                table.getSelectionModel().setSelectionInterval(row, row);
                popUpMenu.show(table, e.getPoint().x, e.getPoint().y);
            }
        } else {
            Class<?> columnClass = table.getColumnClass(column);
            switch (clicks) {
            case 1:
                // On a single click only ViewFilesAction columns (view file and view result) give
                // an action, taken from the model's value for that cell.
                if (columnClass.equals(ViewFilesAction.class)) {
                    viewFilesAction = (ViewFilesAction) table.getValueAt(row, column);
                }

                break;

            case 2:
                switch (column) {
                case DATEI_COLUMN:
                    if (columnClass.equals(File.class)
                            && Document.getInstance().getProcessFactory().getProcess(processName).canOpenProcessFile()) {
                        viewFilesAction = new ViewFilesAction(result.getProcessFile());
                    }
                    break;
                case RESULT_COLUMN:
                    if (columnClass.equals(List.class) && Document.getInstance().getProcessFactory()
                            .getProcess(processName).canOpenResultFile()) {
                        List<ViewableProcessFile> pfsList = new ArrayList<>();
                        // For a process name containing "sign" in any case, a single result file
                        // is shown as a seen file and otherwise the first two form one signed
                        // pair; other processes show every result file. For example, a process
                        // named "Sign" with results [a, b] shows ProcessSignedFile(a, b).
                        if (processName.getName().toLowerCase().indexOf("sign") != -1) {
                            if (result.getResult().size() == 1) {
                                pfsList.add(new ProcessFileSeen(result.getResult().get(0)));
                            } else {
                                pfsList.add(new ProcessSignedFile(result.getResult().get(0), result.getResult().get(1)));
                            }
                        } else {
                            for (File file : result.getResult()) {
                                pfsList.add(new ProcessFileSeen(file));
                            }
                        }

                        viewFilesAction = new ViewFilesAction(pfsList);
                        viewFilesAction
                                .setValidateResponse((Response) result.getValidateResponse());
                    }
                    break;
                default:
                    break;
                }
                break;

            default:
                break;
            }
        }

        if (viewFilesAction == null) {
            return;
        }

        shown = showFiles(viewFilesAction);

        // Positions 4 and 5 are the result and view-result columns, so the row is refreshed only
        // after a successful show from columns 0 to 3.
        if (shown && column != RESULT_COLUMN && column != 5) {
            view.refreshTable(row);
        }
    }

    protected boolean showFiles(ViewFilesAction viewfiles) {
        // Calls actionPerformed directly with a null event, then returns the success flag the
        // ViewFilesAction holds afterwards.
        Document.getInstance().getActionFactory().createShowFileAction(viewfiles).actionPerformed(null);
        return viewfiles.isShowSuccess();
    }
}
