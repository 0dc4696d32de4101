package de.dalrefen.ecard.client.gui.view.component.table;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;

/**
 * Tabelle, die mit Tab und Umschalt+Tab verlassen wird (statt von Zelle zu Zelle zu springen).
 * Erhält sie den Fokus ohne Auswahl, wird die erste Zeile gewählt, damit die Tasten auf ihr wirken.
 */
public class JTableWithFTKeys extends JTable implements FocusListener {

	private static final long serialVersionUID = 1L;

	public JTableWithFTKeys() {
		super();
		// null: die Fokustasten des Containers (Tab, Umschalt+Tab) gelten wieder
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		addFocusListener(this);
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (getSelectedRow() == -1 && getRowCount() > 0) {
			setRowSelectionInterval(0, 0);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
	}
}
