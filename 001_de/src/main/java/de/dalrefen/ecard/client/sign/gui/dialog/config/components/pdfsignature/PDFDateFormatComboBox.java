/*
 * A combo box with six date-format entries, for indexes 0 to 5. It selects and reports the format
 * by its pattern string.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import javax.swing.JComboBox;

public class PDFDateFormatComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;

  public PDFDateFormatComboBox() {
    populate();
  }

  private void populate() {
    for (int i = 0; i < 6; i++) {
      addItem(new PDFDateFormat(i));
    }
  }

  public String getDateFormat() {
    return ((PDFDateFormat) getSelectedItem()).getDateFormat();
  }

  public void setDateFormat(String dateFormat) {
    // The first entry is the fallback when no entry's pattern equals the argument.
    setSelectedIndex(0);
    for (int i = 0; i < getItemCount(); i++) {
      PDFDateFormat format = (PDFDateFormat) getItemAt(i);
      if (format.getDateFormat().equals(dateFormat)) {
        setSelectedIndex(i);
      }
    }
  }

}
