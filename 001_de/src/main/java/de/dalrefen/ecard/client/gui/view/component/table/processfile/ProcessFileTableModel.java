/*
 * Stores one ViewableProcessFile per row and computes every visible cell from it: the file itself,
 * its seen flag and a fresh ViewFilesAction. The column set, with one or three headers, is fixed
 * in the constructor from whether the process can open its files. getColumnCount, getColumnName
 * and both setDataVector methods read that same array. getColumnClass tells the table which
 * renderer to use per column, and only the view column reports itself editable.
 */
package de.dalrefen.ecard.client.gui.view.component.table.processfile;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.ViewableProcessFile;

import java.io.File;

import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 *         Datenmodel fÃ¼r JTable mit den zu signierenden Dateien
 */
public class ProcessFileTableModel extends DefaultTableModel implements ProcessFileTableModelI {
  private static final Logger                LOG                   = LogManager.getLogger(ProcessFileTableModel.class);

  private static final long                  serialVersionUID      = 1L;

  private static final int                   DATEI_COLUMN          = 0;
  private static final int                   DATEI_SEEN_COLUMN     = 1;
  private static final int                   DATEI_VIEW_COLUMN     = 2;

  private String[]                           columns;



  /**
   * Erstellt ein neues Datenmodel fÃ¼r JTable
   * @param aProcess  Prozess
   */
  public ProcessFileTableModel(final ProcessName aProcess) {
    super();
    createColumns(aProcess);
    setColumnIdentifiers(columns);

  }

  private void createColumns(final ProcessName aProcess) {

    // Three columns (file, seen, view) when files can be opened, otherwise only the file column.
    if (Document.getInstance().getProcessFactory().getProcess(aProcess).canOpenProcessFile()) {
      columns = new String[3];
    } else {
      columns = new String[1];
    }

    for (int i = 0; i < columns.length; i++) {
      // For a process named p the keys run from view.step.p.selectfiles.list.header.text0 up to
      // text2; a text starting with "!" becomes an empty header.
      final String header = Messages.getString("view.step." + aProcess.getName() + ".selectfiles.list.header.text" + i);
      columns[i] = header.startsWith("!") ? "" : header;

    }
  }



  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    switch (columnIndex) {
    case DATEI_COLUMN:
      return File.class;
    case DATEI_SEEN_COLUMN:
      return Boolean.class;
    case DATEI_VIEW_COLUMN:
      return ViewFilesAction.class;
    default:
      return super.getColumnClass(columnIndex);
    }
  }

  @Override
  public Object getValueAt(final int row, final int column) {
    Object result = null;
    final ViewableProcessFile processFile = getProcessFileAt(row);
    if (processFile != null) {
      try {
        switch (column) {
        case DATEI_COLUMN:
          // A signed file with multiple CMS signatures shows its detached file in place of the
          // file itself.
          if (processFile instanceof ProcessSignedFile && ((ProcessSignedFile) processFile).multipleCmsSignatures) {
            return ((ProcessSignedFile) processFile).getDetachedFile();
          }
          result = processFile.getFile();
          break;
        case DATEI_SEEN_COLUMN:
          result = processFile.hasSeen();
          break;
        case DATEI_VIEW_COLUMN:
          // A new action object is built on every call, so state set on one returned instance is
          // not kept by the model.
          result = new ViewFilesAction(processFile);
          break;
        default:
          result = super.getValueAt(row, column);
        }
      } catch (final Exception e) {
        LOG.error("", e);
      }

    }
    // Rows without a process file, failed lookups and null values all end up as an empty string.
    if (result == null) {
      result = "";
    }
    return result;

  }


  @Override
  public ViewableProcessFile getProcessFileAt(final int row) {
    // Reads the raw stored cell and bypasses the overridden getValueAt, which would return a File
    // instead of the process file.
    final Object obj = super.getValueAt(row, DATEI_COLUMN);
    if (obj instanceof ViewableProcessFile) {
      return (ViewableProcessFile) obj;

    }
    return null;
  }


  @Override
  public boolean isCellEditable(final int row, final int column) {

    return column == DATEI_VIEW_COLUMN;

  }

  @Override
  public void setDataVector(final ViewableProcessFile[] dataVector) {
    // Each row stores only the process file at index 0. DefaultTableModel pads shorter rows with
    // null up to the column count, and the other columns are derived in getValueAt.
    final Object[][] data = new Object[dataVector.length][1];
    for (int i = 0; i < dataVector.length; i++) {
      data[i][0] = dataVector[i];
    }
    super.setDataVector(data, columns);
  }


  @Override
  public void setDataVector(final Object[] dataArray) {

    final Object[][] data = new Object[dataArray.length][1];
    for (int i = 0; i < dataArray.length; i++) {
      data[i][0] = dataArray[i];
    }
    super.setDataVector(data, columns);

  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }


  @Override
  public String getColumnName(final int column) {
    return columns[column];
  }



}
