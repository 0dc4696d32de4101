package de.dalrefen.ecard.client.gui.view.component.table.processfile;

import javax.swing.table.TableModel;

/**
 * Interface fuer die Tabelle
 */
public interface ProcessFileTableI {

  /**
   * Setzt die Breite der Spalten
   */
  void setColumnWidth();

  /**
   * Liefer das Model Tabelle
   *
   * @return Datenmodel Tabelle
   */
  TableModel getModel();

  /**
   * Setzt das Model fuer die Tabelle
   *
   * @param aModel Datenmodel fuer die Tabelle
   */
  void setModel(TableModel aModel);

  /**
   * Loescht die Auswahl
   */
  void clearSelection();

  /**
   * Liefert die Werte die in der Tabelle gewaehlt wurden
   *
   * @return Gewaehlte Werte
   */
  int[] getSelectedValues();

  /**
   * Fordere das Fenster an, den Tastatur-Fokus zu erhalten.
   *
   * @return <code>true</code>, wenn das Fenster den Fokus erhÃ¤lt oder bereits besitzt; ansonsten
   *         <code>false</code>.
   */
  boolean requestFocusInWindow();

  /**
   *
   * @return Tabellen Selektionselement
   */
  Object getSelectionModel();

}
