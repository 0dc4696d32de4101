/*
 * A list cell renderer for PDFFontColor entries. Unselected rows show their label in the colour
 * itself on white, and selected or focused rows show white on the theme blue.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.gui.SignerTheme;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FontColorListCellRenderer extends JLabel implements
    ListCellRenderer {

  private static final long serialVersionUID = 1L;

  public FontColorListCellRenderer() {
    // Without opacity, the JLabel would not paint the background colours set below.
    setOpaque(true);
  }

  public Component getListCellRendererComponent(JList list, Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {

    PDFFontColor entry = (PDFFontColor) value;

    setText(entry.getDisplayText());
    setForeground(cellHasFocus || isSelected ? Color.WHITE : entry.getColor());
    setBackground(cellHasFocus || isSelected ? SignerTheme.SIGNER_BLUE
        : Color.WHITE);

    // One label instance is restyled and returned for every cell, so each property has to be set
    // on every call.
    return this;
  }

}
