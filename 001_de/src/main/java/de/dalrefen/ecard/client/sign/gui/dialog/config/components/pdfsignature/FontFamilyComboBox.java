/*
 * A combo box holding one PDFFontFamily entry per FontEnum constant. It uses the default renderer,
 * so each row shows the entry's toString display text.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.drariren.csl.pdf.sign.impl.visual.FontEnum;

import javax.swing.JComboBox;

public class FontFamilyComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;

  public FontFamilyComboBox() {
    populate();
  }

  private void populate() {
    FontEnum[] values = FontEnum.values();
    for (int i = 0; i < values.length; i++) {
      addItem(new PDFFontFamily(values[i]));
    }
  }

  public FontEnum getFontEnum() {
    return ((PDFFontFamily) getSelectedItem()).getFontEnum();
  }

  /**
   * Selects the entry wrapping the given constant. An unknown value leaves the selection
   * unchanged.
   */
  public void setFontEnum(FontEnum font) {
    for (int i = 0; i < getItemCount(); i++) {
      PDFFontFamily fontFamily = (PDFFontFamily) getItemAt(i);
      if (fontFamily.getFontEnum().equals(font)) {
        setSelectedIndex(i);
      }
    }
  }

}
