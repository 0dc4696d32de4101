/*
 * A combo box holding one PDFFontFormat entry per TextFormatting constant, displayed through each
 * entry's toString text. It maps between the selection and the enum.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.drariren.csl.pdf.sign.TextFormatting;

import javax.swing.JComboBox;

public class FontFormatComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;

  public FontFormatComboBox() {
      populate();
  }

  private void populate() {
      TextFormatting[] values = TextFormatting.values();
      for (int i = 0; i < values.length; i++) {
          addItem(new PDFFontFormat(values[i]));
      }
  }

  public TextFormatting getTextFormatting() {
      return ((PDFFontFormat) getSelectedItem()).getTextFormatting();
  }

  /**
   * Compares the enum held by each entry with the argument and selects the match. Without a match
   * the selection does not change.
   */
  public void setTextFormatting(TextFormatting format) {
      for (int i = 0; i < getItemCount(); i++) {
          PDFFontFormat fontFormat = (PDFFontFormat) getItemAt(i);
          if (fontFormat.getTextFormatting().equals(format)) {
              setSelectedIndex(i);
          }
      }
  }
}
