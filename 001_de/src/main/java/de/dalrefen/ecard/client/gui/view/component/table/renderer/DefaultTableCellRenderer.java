package de.dalrefen.ecard.client.gui.view.component.table.renderer;

/**
 * Basis der Tabellen-Renderer. Die Unterklassen setzen Text und Icon selbst und rufen danach
 * super.getTableCellRendererComponent auf; Text wird hier daher nur für Zeichenketten und Zahlen
 * gesetzt, sonst bleibt der von der Unterklasse gesetzte Text stehen (statt value.toString()).
 */
public class DefaultTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		if (value instanceof String || value instanceof Number) {
			super.setValue(value);
		}
	}
}
