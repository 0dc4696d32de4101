/*
 * Table model with localized headers and three typed columns. getColumnClass maps each column to
 * Boolean, String or Integer so a JTable can choose check-box and number renderers, and no cell
 * can be edited in the table.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import de.dalrefen.ecard.client.Messages;

import javax.swing.table.DefaultTableModel;

/**
 * Tabelle der Signaturfelder: ausgewählt, Feldname, Seite (ab 1). Die Auswahl setzt nur der Dialog.
 */
public class SignatureFieldDataModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	private static final Class<?>[] COLUMN_CLASSES = { Boolean.class, String.class, Integer.class };

	public SignatureFieldDataModel() {
		super(new Object[] { Messages.getString("dialog.pdf.signaturefields.column.selected"),
				Messages.getString("dialog.pdf.signaturefields.column.name"),
				Messages.getString("dialog.pdf.signaturefields.column.page") }, 0);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// An index outside 0..2 throws ArrayIndexOutOfBoundsException.
		return COLUMN_CLASSES[columnIndex];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
