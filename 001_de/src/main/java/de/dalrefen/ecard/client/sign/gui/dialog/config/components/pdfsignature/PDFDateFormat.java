/*
 * A date-format choice whose pattern is read from the message bundle by index. Its text shows the
 * current date in that pattern instead of the pattern itself.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PDFDateFormat {
  
  private String dateFormat;
  
  public PDFDateFormat(int i) {
    this.dateFormat = Messages.getString("config.dialog.visualpdf.informations.dateformat."+i+".format");
  }

  public String toString() {
    return getNow();
  }

  /**
   * A new SimpleDateFormat is built on each call, so the displayed example always shows the time
   * of rendering.
   */
  private String getNow() {
    SimpleDateFormat fmt = new SimpleDateFormat(dateFormat);
    return fmt.format(new Date());
  }
  
  public String getDateFormat() {
    return dateFormat;
  }

}
