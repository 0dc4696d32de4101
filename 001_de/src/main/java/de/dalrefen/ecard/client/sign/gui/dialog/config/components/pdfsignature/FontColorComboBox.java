/*
 * A combo box that offers every TextColor constant, wrapped as PDFFontColor entries and drawn by
 * FontColorListCellRenderer. It converts between the selected entry and the enum value.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.drariren.csl.pdf.sign.TextColor;

import javax.swing.JComboBox;

public class FontColorComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;

  public FontColorComboBox() {
    setRenderer(new FontColorListCellRenderer());
    populate();
  }

  private void populate() {
    TextColor[] values = TextColor.values();
    for (int i = 0; i < values.length; i++) {
      // Entries follow the enum's declaration order, one per constant.
      addItem(new PDFFontColor(values[i]));
    }
  }

  public TextColor getTextColor() {
    return ((PDFFontColor) getSelectedItem()).getTextColor();
  }

  /**
   * Selects the entry whose enum equals the argument. If nothing matches, the current selection
   * stays as it is.
   */
  public void setTextColor(TextColor textColor) {
    for (int i = 0; i < getItemCount(); i++) {
      PDFFontColor fontColor = (PDFFontColor) getItemAt(i);
      if (fontColor.getTextColor().equals(textColor)) {
        setSelectedIndex(i);
      }
    }
  }

}
