/*
 * Builds the Swing table that lists the process files and registers one renderer per column class,
 * so the model's File, Boolean and ViewFilesAction values each render their own way. Whether the
 * process can open its files is read once in the constructor, and it decides whether columns 1 and
 * 2 get narrow widths; this matches the three-column layout the model uses in that case. A mouse
 * listener turns a single click on the left icon area of a row into a warning or error dialog. The
 * message type and text come from the file renderer configured for that row.
 */
package de.dalrefen.ecard.client.gui.view.component.table.processfile;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.dialog.RedundantDialog;
import de.dalrefen.ecard.client.gui.view.component.table.JTableWithFTKeys;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.BooleanSeenTableCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.DefaultTableCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.ProcessFileTableHeaderRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.TableFileRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.ViewFilesActionCellRenderer;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Tabelle f√ºr die zu signierenden Dateien
 */
public class ProcessFileTable extends JTableWithFTKeys implements ProcessFileTableI {

  private static final long serialVersionUID = 1L;
  private final boolean     canOpenProcessFile;


  /**
   * Konstruktor f√ºr die Tabelle
   *
   * @param aProcessTabelle Prozess
   *
   */
  public ProcessFileTable(final ProcessName aProcessTabelle) {
    super();
    setDefaultRenderer(File.class, new TableFileRenderer());
    setDefaultRenderer(Boolean.class, new BooleanSeenTableCellRenderer());
    setDefaultRenderer(ViewFilesAction.class, new ViewFilesActionCellRenderer());
    // Covers any column whose class has no renderer registered above.
    setDefaultRenderer(Object.class, new DefaultTableCellRenderer());

    addMouseListener(createMouseAdapter());

    // Â²Gemeinsame Render-Methode fÃ¼r alle Tabellenelemente
    final JTableHeader header = getTableHeader();
    header.setDefaultRenderer(new ProcessFileTableHeaderRenderer());

    header.setReorderingAllowed(false);
    header.setResizingAllowed(true);
    setShowGrid(false);

    // Must follow the same condition the model uses to choose three columns over one, because
    // setColumnWidth addresses columns 1 and 2.
    canOpenProcessFile = Document.getInstance().getProcessFactory().getProcess(aProcessTabelle).canOpenProcessFile();
  }


  @Override
  public int[] getSelectedValues() {
    return getSelectedRows();
  }



  @Override
  public void setColumnWidth() {
    // Without the flag the model has a single column, so indexes 1 and 2 would not exist in the
    // column model.
    if (canOpenProcessFile) {
      getColumnModel().getColumn(1).setMaxWidth(28);
      getColumnModel().getColumn(1).setMinWidth(20);

      getColumnModel().getColumn(2).setMaxWidth(28);
      getColumnModel().getColumn(2).setMinWidth(20);
    }
  }


  private MouseAdapter createMouseAdapter() {
    return new MouseAdapter() {

      @Override
      public void mouseClicked(final MouseEvent e) {

        if (e == null) {
          return;
        }

        // A double click still delivers a first event with count 1, so a dialog can already appear
        // on that first click.
        if (e.getClickCount() == 2) { // Doppelklick in Tabelle ignoriere
          return;
        }

        if (!isOnIcon(e.getPoint())) { // Klick muss auf einem Icon stattfinden
          return;
        }

        if (!(e.getSource() instanceof ProcessFileTable)) {
          return;
        }

        final ProcessFileTable table = (ProcessFileTable) e.getSource();
        final int row = table.rowAtPoint(e.getPoint());
        if (row < 0) {
          return;
        }
        final Object rowValue = table.getValueAt(row, 0);
        if (!(rowValue instanceof File)) {
          return;
        }

        // Asks the renderer to configure itself for this row as if it were selected and focused.
        // The code relies on it returning a TableFileRenderer, so the message type and tooltip for
        // that file can be read.
        final TableCellRenderer renderer = table.getDefaultRenderer(table.getColumnClass(0));

        if (!(renderer instanceof TableFileRenderer)) {
          return;
        }

        final boolean isSelected = true;
        final boolean hasFocus = isSelected;
        final TableFileRenderer fileRenderer = (TableFileRenderer) renderer.getTableCellRendererComponent(table, rowValue, isSelected, hasFocus, row, 0);

        final int paneOption = fileRenderer.getPaneOption();
        // An information type shows no dialog; a warning gets the warning title, and any other
        // type gets the error title.
        if (paneOption == JOptionPane.INFORMATION_MESSAGE) {
          // Nichts anzeigen
          return;
        }
        final String optionPaneTitle;

        if (paneOption == JOptionPane.WARNING_MESSAGE) {
          optionPaneTitle = Messages.getString("dialog.optionPane.warning");
        } else {
          optionPaneTitle = Messages.getString("dialog.optionPane.error");
        }
        RedundantDialog.showSimpleOneOptionDialog(fileRenderer.getParent(), optionPaneTitle, fileRenderer.getToolTipText(), paneOption);

      }

      /**
       * Ãœberlappt x-Koordinate des Klickpunkts mit der Breite des Icons?
       */
      private boolean isOnIcon(final Point point) {
        // Tests only the x coordinate in table space, so the left 25 pixels of every row count: a
        // click at x=24 is on the icon and one at x=25 is not.
        final int iconBreite = 24;
        final int x = (int) point.getX();
        return 0 <= x && x <= iconBreite;
      }

    };
  }


}
