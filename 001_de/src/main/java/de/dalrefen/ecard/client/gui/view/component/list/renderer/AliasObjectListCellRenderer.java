/*
 * Renders a list entry holding an AliasObject as its alias followed by its key usage in
 * parentheses. Any other value goes unchanged to the default renderer.
 */
package de.dalrefen.ecard.client.gui.view.component.list.renderer;

import de.dalrefen.ecard.client.model.AliasObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class AliasObjectListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (value instanceof AliasObject) {
			AliasObject aliasObject = (AliasObject) value;
			// String concatenation turns a null alias or key usage into the text "null".
			String cellText = aliasObject.getAlias() + " (" + aliasObject.getKeyUsage() + ")";
			return super.getListCellRendererComponent(list, cellText, index, isSelected, cellHasFocus);
		} else {
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

}
