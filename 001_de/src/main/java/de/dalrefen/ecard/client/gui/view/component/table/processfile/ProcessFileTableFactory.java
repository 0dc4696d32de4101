package de.dalrefen.ecard.client.gui.view.component.table.processfile;

import de.dalrefen.ecard.client.control.process.ProcessName;

/**
 * Factory
 */
public class ProcessFileTableFactory {

  /**
   * Initialisiert die Factory
   */
  private ProcessFileTableFactory() {
    //Utility class
    throw new IllegalStateException("Utility class");
  }


  /**
   * Erzeugt eine neue Tabelle mit den zu signierenden Dateien
   *
   * @param aProcessTabelle Prozess
   *
   * @return Tabelle mit den zu signierenden Dateien
   */
  public static ProcessFileTableI createProcessFileTable(final ProcessName aProcessTabelle) {
    ProcessFileTableI table = null;
    table = new ProcessFileTable(aProcessTabelle);
    // setColumnWidth is not called here. Callers must call it after the model is set, because it
    // addresses columns that only the model defines.
    table.setModel(new ProcessFileTableModel(aProcessTabelle));
    return table;
  }



}
