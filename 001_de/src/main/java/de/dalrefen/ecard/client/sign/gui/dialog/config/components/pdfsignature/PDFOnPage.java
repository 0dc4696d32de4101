/*
 * Pairs a page index with a localized label read under a key built from that index, such as
 * "...onpage.1.text".
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;

public class PDFOnPage {

  private int index;
  private String displayText;

  public PDFOnPage(int i) {
    this.index = i;
    this.displayText = Messages.getString("config.dialog.visualpdf.visualisation.onpage."+i+".text");
  }

  @Override
  public String toString() {
    return displayText;
  }

  public int getIndex() {
    return this.index;
  }
}
