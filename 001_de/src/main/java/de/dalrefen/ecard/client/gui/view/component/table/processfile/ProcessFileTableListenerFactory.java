package de.dalrefen.ecard.client.gui.view.component.table.processfile;

import de.dalrefen.ecard.client.control.process.ProcessI;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

public class ProcessFileTableListenerFactory {

  /**
   * Initialisiert die Factory
   */
  private ProcessFileTableListenerFactory() {
    //Utility class
    throw new IllegalStateException("Utility class");
  }

  /**
   * Generiert den Listener für die Tabelle
   *
   * @param aProcessTabelle Prozess
   *
   * @return Listener für Tabelle
   */
  public static MouseListener createProcessFileTableMouseListener(final ProcessI aProcessTabelle) {

    // Returns null when the process cannot open files, so callers must skip registration. The
    // argument must be a ...process.impl.Process, or the cast throws ClassCastException.
    if (!aProcessTabelle.canOpenProcessFile()) return null;

    return new ViewProcessFileTableListener((de.dalrefen.ecard.client.control.process.impl.Process) aProcessTabelle);
  }

  /**
   * Erzeugt eine neuen Tastatur Liste für die Tabelle
   *
   * @param aProcessTabelle Prozess
   *
   * @return Tastatur Liste für Tabelle
   */
  public static KeyListener createProcessFileTableKeyListener(final ProcessI aProcessTabelle) {
    if (!aProcessTabelle.canOpenProcessFile()) return null;

    // Each call creates its own listener, so a mouse listener and a key listener do not share the
    // remembered table or shown state.
    return new ViewProcessFileTableListener((de.dalrefen.ecard.client.control.process.impl.Process) aProcessTabelle);
  }

}
