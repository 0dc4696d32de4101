/*
 * Wraps a TextFormatting value with a localized label looked up under its lower-cased name.
 * toString returns that label, so the default combo renderer shows it.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;
import de.drariren.csl.pdf.sign.TextFormatting;

public class PDFFontFormat {

    private String displayText;
    private TextFormatting textFormatting;

    public PDFFontFormat(TextFormatting textFormatting) {
        this.displayText = Messages.getString("config.dialog.visualpdf.visualisation.fontformat."+textFormatting.name().toLowerCase()+ ".text");
        this.textFormatting = textFormatting;
    }

    public String toString() {
        return displayText;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public TextFormatting getTextFormatting() {
        return textFormatting;
    }
}
