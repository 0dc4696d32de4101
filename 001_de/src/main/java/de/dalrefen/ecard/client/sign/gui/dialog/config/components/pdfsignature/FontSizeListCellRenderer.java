/*
 * A renderer that draws each PDFFontSize entry in its own point size, so the list previews the
 * sizes. Selected or focused rows are white on the theme blue, and the others are black on white.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.gui.SignerTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FontSizeListCellRenderer extends JLabel implements
    ListCellRenderer {

  private static final long serialVersionUID = 1L;

  public FontSizeListCellRenderer() {
    setOpaque(true);
  }

  public Component getListCellRendererComponent(JList list, Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {

    PDFFontSize entry = (PDFFontSize) value;

    setText(entry.toString());
    // The value is kept as a float because deriveFont(int) would change the style rather than the
    // size.
    float size = entry.getFontSize();
    Font stdFont = getFont();
    // Deriving from the label's current font changes only the size, so the family stays the same
    // even though each call replaces the font.
    Font derivedFont = stdFont.deriveFont(size);
    setFont(derivedFont);
    setForeground(cellHasFocus || isSelected ? Color.WHITE : Color.BLACK);
    setBackground(cellHasFocus || isSelected ? SignerTheme.SIGNER_BLUE
        : Color.WHITE);

    return this;
  }

}
