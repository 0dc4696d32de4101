/*
 * Renders PDFStdImage entries as a label with an icon. Selected or focused rows use the rollover
 * icon with white text on the theme blue, and the others use the normal icon in black on white.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.gui.SignerTheme;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class PDFStdImageListCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	public PDFStdImageListCellRenderer() {
		// Opacity lets the label paint the background colours set for each row.
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

		PDFStdImage stdImage = (PDFStdImage) value;

		setText(stdImage.getDisplayText());
		// Both icons are null when the entry had no preview image. The label then shows only its
		// text.
		setIcon(cellHasFocus || isSelected ? stdImage.getRolloverIcon() : stdImage.getIcon());
		setForeground(cellHasFocus || isSelected ? Color.WHITE : Color.BLACK);
		setBackground(cellHasFocus || isSelected ? SignerTheme.SIGNER_BLUE : Color.WHITE);
		return this;
	}

}
