/*
 * Sets the text and tooltip for a KeyProvider cell first, then lets the base renderer apply
 * selection and focus styling. The base setValue ignores non-string values, so the text set here
 * stays.
 */
package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.awt.Component;
import java.security.cert.X509Certificate;

import javax.swing.JTable;

/**
 * Zeigt einen KeyProvider als "Anzeigename (Verwendung)" des gewählten Alias, ohne Alias den Namen
 * des Kartenlesers; der Tooltip nennt den Inhaber des Zertifikats.
 */
public class KeyProviderCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// The one renderer component is reused for every cell, so icon and tooltip are cleared
		// here to keep one row's values out of the next.
		setIcon(null);
		setToolTipText(null);
		if (value instanceof KeyProvider) {
			KeyProvider keyProvider = (KeyProvider) value;
			String alias = keyProvider.getSelectedAlias();
			if (alias == null) {
				setText(keyProvider.getIFDName());
			} else {
				String usage = keyProvider.getUsageName(alias);
				// For example, display name "Card key" with usage "sign" gives "Card key (sign)";
				// a null usage drops the brackets.
				setText(keyProvider.getDisplayName(alias) + (usage != null ? " (" + usage + ")" : ""));
				X509Certificate cert = keyProvider.getCertificate();
				// The tooltip is the certificate subject's distinguished name, or none when there
				// is no certificate.
				setToolTipText(cert != null ? cert.getSubjectX500Principal().getName() : null);
			}
		} else {
			setText("");
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
