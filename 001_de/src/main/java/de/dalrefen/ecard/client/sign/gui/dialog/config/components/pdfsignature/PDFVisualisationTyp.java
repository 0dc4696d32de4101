/*
 * Pairs a visualisation type with its localized label, so that a combo box can show the label and
 * still hand back the type.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;

public class PDFVisualisationTyp {
    private String displayText;
    private PDFVisualisationTypEnum typ;

    public PDFVisualisationTyp(PDFVisualisationTypEnum typ) {
        // The message key is built from the lower-cased constant name, so TEXT reads the key
        // ending in "typ.text".
        this.displayText =
                Messages.getString("config.dialog.visualpdf.visualisation.typ." + typ.name().toLowerCase());
        this.typ = typ;
    }

    @Override
    public String toString() {
        return displayText;
    }

    public PDFVisualisationTypEnum getTyp() {
        return typ;
    }

}
