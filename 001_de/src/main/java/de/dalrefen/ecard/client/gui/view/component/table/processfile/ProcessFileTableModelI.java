package de.dalrefen.ecard.client.gui.view.component.table.processfile;

import de.dalrefen.ecard.client.model.ViewableProcessFile;

import java.util.Vector;

import javax.swing.table.TableModel;

/**
 * Interface für das Datenmodel
 */
public interface ProcessFileTableModelI extends TableModel {

  /**
   * Liefert {@link ViewableProcessFile} für die gewählte Zeile
   *
   * @param selectedRow gewählte Zeile
   *
   * @return ViewableProcessFile für die gewählte Zeile
   */
  ViewableProcessFile getProcessFileAt(final int selectedRow);

  @Override
  Object getValueAt(int row, int column);

  @Override
  boolean isCellEditable(int row, int column);

  /**
   * ProcessFileTableModel keeps the ViewableProcessFile in column 0 and getProcessFileAt casts it
   * back, so a value written to column 0 must keep that type.
   */
  @Override
  void setValueAt(Object aValue, int row, int column);

  @Override
  Class<?> getColumnClass(int columnIndex);

  /**
   * Setzt das Data Vector
   *
   * @param dataVector Array für das Setzen der Daten
   */
  void setDataVector(ViewableProcessFile[] dataVector);

  /**
   * @see javax.swing.table.DefaultTableModel
   *
   * @return Daten
   */
  Vector<?> getDataVector();

  /**
   *
   * @param dataArray Array für das Setzen der Daten
   */
  void setDataVector(Object[] dataArray);

}
