/*
 * A combo box with two page-position entries, for indexes 1 and -1. It selects and reports them by
 * index.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import javax.swing.JComboBox;

public class PDFOnPageComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;

  public PDFOnPageComboBox() {
    populate();
  }

  private void populate() {
    addItem(new PDFOnPage(1));
    addItem(new PDFOnPage(-1));
  }

  public int getOnPageIndex() {
    return ((PDFOnPage)getSelectedItem()).getIndex();
  }

  /**
   * Any index other than 1 or -1 leaves the current selection unchanged.
   */
  public void setOnPageIndex(int index) {
    for (int i = 0; i < getItemCount(); i++) {
      PDFOnPage onPage = (PDFOnPage) getItemAt(i);
      if (onPage.getIndex() == index) {
        setSelectedIndex(i);
      }
    }
  }

}
