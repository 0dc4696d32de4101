/*
 * Opens process files from the table on mouse or keyboard input and marks them as seen once they
 * were shown. A right-button click shows the process's popup menu for the row's file. A single
 * click in the view column, a double click in the file column, or Enter or Space on the selected
 * row builds a ViewFilesAction and runs the show-file action with it. The table from the latest
 * event is kept in a field that refreshTable uses, so refreshTable needs a prior mouseClicked or
 * keyPressed.
 */
package de.dalrefen.ecard.client.gui.view.component.table.processfile;

import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ViewableProcessFile;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Listener für Anzeigen der Datein
 */
public class ViewProcessFileTableListener extends MouseAdapter implements KeyListener {

  private boolean                      shown;
  private JTable                       table;
  private de.dalrefen.ecard.client.control.process.impl.Process process;

  /**
   * Erstellt einen ViewProcessFileTableListene Liste nimmt den Prozess als Referenze
   *
   * @param aProcess Prozess
   */
  public ViewProcessFileTableListener(final de.dalrefen.ecard.client.control.process.impl.Process aProcess) {
    process = aProcess;
  }



  @Override
  public void mouseClicked(final MouseEvent e) {

    if (e == null) {
      return;
    }

    if (!(e.getSource() instanceof JTable)) {
      return;
    }

    // The model is cast to ProcessFileTableModelI further down; this check only lets
    // DefaultTableModel subclasses through.
    if (!(((JTable) e.getSource()).getModel() instanceof DefaultTableModel)) {
      return;
    }

    table = (JTable) e.getSource();
    ViewFilesAction viewFilesAction = null;

    final int column = table.columnAtPoint(e.getPoint());
    final int row = table.rowAtPoint(e.getPoint());
    if (row < 0) {
      return;
    }
    final ViewableProcessFile result = ((ProcessFileTableModelI) table.getModel()).getProcessFileAt(row);

    // isMetaDown is true for the right mouse button; the row is selected first so the clicked row
    // is highlighted while the menu is shown.
    if (e.isMetaDown()) {
      if (result == null) {
        return;
      }
      final JPopupMenu popUpMenu = Document.getInstance().getProcessFactory().getProcess(process.getProcessName()).getPopUpMenu(table, result.getFile());
      if (popUpMenu != null) {
        table.getSelectionModel().setSelectionInterval(row, row);

        popUpMenu.show(table, e.getPoint().x, e.getPoint().y);

      }
    } else {
      final int clicks = e.getClickCount();
      // A single click in the view column reuses the action the model builds for that cell, while
      // a double click on the file column builds one directly.
      if (clicks == 1 && table.getColumnClass(column).equals(ViewFilesAction.class)) {
        viewFilesAction = (ViewFilesAction) table.getValueAt(row, column);
      }

      if (clicks == 2 && table.getColumnClass(column).equals(File.class)) {
        viewFilesAction = new ViewFilesAction(result);
      }
    }

    if (viewFilesAction == null) {
      return;
    }

    shown = showFiles(viewFilesAction);
    if (shown) {
      refreshTable(row);
    }

  }

  private boolean showFiles(final ViewFilesAction viewfiles) {
    // Runs the action with a null event and then reads the success flag it left on viewfiles, so
    // the flag is only meaningful if the action completes before returning.
    Document.getInstance().getActionFactory().createShowFileAction(viewfiles).actionPerformed(null);
    return viewfiles.isShowSuccess();
  }



  public void refreshTable(final int row) {
    final ProcessFileTableModelI model = (ProcessFileTableModelI) table.getModel();
    final ViewableProcessFile file = model.getProcessFileAt(row);
    try {
      // Marking the file as seen changes what the seen column reads from the model, and revalidate
      // plus repaint make the table show it.
      file.setSeen(true);
    } catch (final SignerException e) {
      Document.getInstance().reportError(e, false);
    }
    table.revalidate();
    table.repaint();
  }

  @Override
  public void keyTyped(final KeyEvent arg0) {
    // ignore

  }

  @Override
  public void keyPressed(final KeyEvent e) {

    if (e == null) {
      return;
    }

    if (!(e.getSource() instanceof JTable)) {
      return;
    }

    final int keyCode = e.getKeyCode();
    if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_SPACE) {

      table = (JTable) e.getSource();
      showSelectedFile();

    }

  }

  private void showSelectedFile() {
    if (table == null) {
      return;
    }

    if (!(table.getModel() instanceof DefaultTableModel)) {
      return;
    }

    // getSelectedRow gives the first selected row, or -1 when nothing is selected.
    final int row = table.getSelectedRow();

    if (row > -1) {
      final ViewableProcessFile result = ((ProcessFileTableModelI) table.getModel()).getProcessFileAt(row);

      final ViewFilesAction viewFilesAction = new ViewFilesAction(result);
      shown = showFiles(viewFilesAction);
      if (shown) {
        refreshTable(row);
      }

    }

  }

  @Override
  public void keyReleased(final KeyEvent e) {
    // ignore

  }


}
