/*
 * Pairs a TextColor with its localized label and an AWT colour used for previews. The label key is
 * built from the lower-cased enum name, so TextColor.Red reads "...fontcolor.red.text".
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;
import de.drariren.csl.pdf.sign.TextColor;

import java.awt.Color;

public class PDFFontColor {
  private String displayText;
  private TextColor textColor;

  public PDFFontColor(TextColor color) {
    this.displayText = Messages.getString("config.dialog.visualpdf.visualisation.fontcolor."+color.name().toLowerCase()+".text");
    this.textColor = color;
  }
  
  /**
   * Maps six named constants to the matching java.awt.Color values. Any other value falls back to
   * black.
   */
  public Color getColor() {
    if (textColor.equals(TextColor.Black)) {
      return Color.BLACK;
    }
    if (textColor.equals(TextColor.Gray)) {
      return Color.GRAY;
    }
    if (textColor.equals(TextColor.Blue)) {
      return Color.BLUE;
    }
    if (textColor.equals(TextColor.Green)) {
      return Color.GREEN;
    }
    if (textColor.equals(TextColor.Red)) {
      return Color.RED;
    }
    if (textColor.equals(TextColor.Yellow)) {
      return Color.YELLOW;
    }
    return Color.BLACK;
  }
  
  public TextColor getTextColor() {
    return textColor;
  }
  
  public String getDisplayText() {
    return this.displayText;
  }

}
