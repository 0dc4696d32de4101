/*
 * A combo box offering font sizes from 6 to 36 pt in steps of 2, which makes 16 entries. Getting
 * and setting go through the list index instead of the stored entries.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import javax.swing.JComboBox;

public class FontSizeComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;
  
  private static final int MIN_SIZE = 6;
  private static final int MAX_SIZE = 36;
  private static final int SIZE_STEP = 2;

  public FontSizeComboBox() {
    setEditable(false);
    setRenderer(new FontSizeListCellRenderer());
    populate();
  }

  private void populate() {
    for (int size = MIN_SIZE; size <= MAX_SIZE; size+=SIZE_STEP) {
      addItem(new PDFFontSize(size));
    }
  }

  public int getFontSize() {
    int index = getSelectedIndex();
    // Index 3 gives 6 + 3*2 = 12. This depends on the list being filled from MIN_SIZE upward in
    // SIZE_STEP increments.
    return MIN_SIZE+index*SIZE_STEP;
   
  }

  /**
   * The caller must pass a size from 6 to 36. An odd size rounds down: 11 gives (11-6)/2 = 2,
   * which selects 10 pt.
   */
  public void setFontSize(int size) {
    if (size > SIZE_STEP) {
      int index = (size-MIN_SIZE)/SIZE_STEP;
      setSelectedIndex(index);
    }
  }

}
