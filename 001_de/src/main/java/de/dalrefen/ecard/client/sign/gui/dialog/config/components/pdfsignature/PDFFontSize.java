/*
 * Holds a point size for the size combo box. toString turns 12 into "12 pt".
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

public class PDFFontSize {
  private Integer fontSize;

  public PDFFontSize(Integer fontSize) {
    this.fontSize = fontSize;
  }

  public String toString() {
    return fontSize.toString()+" pt";
  }

  public Integer getFontSize() {
    return fontSize;
  }

}
