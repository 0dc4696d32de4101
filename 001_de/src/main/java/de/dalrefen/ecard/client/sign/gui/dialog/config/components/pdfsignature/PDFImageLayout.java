/*
 * A layout choice with a localized label. The label key comes either from a number or from the
 * lower-cased name of a VisibleSignatureLayout constant.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;
import de.drariren.csl.pdf.sign.VisibleSignatureLayout;

public class PDFImageLayout {

    private String displayText;
    private VisibleSignatureLayout layout;

    /**
     * This constructor sets only the label, so getLayout returns null for entries built this way.
     */
    public PDFImageLayout(int i) {
        this.displayText = Messages.getString("config.dialog.visualpdf.visualisation.imagelayout."+i+".text");
    }

    /**
     * For example, a constant named X reads the key "...imagelayout.x.text".
     */
    public PDFImageLayout(VisibleSignatureLayout visibleSignatureLayout) {
        this.layout = visibleSignatureLayout;
        this.displayText = Messages.getString("config.dialog.visualpdf.visualisation.imagelayout."+visibleSignatureLayout.name().toLowerCase()+ ".text");
    }
    @Override
    public String toString() {
        return displayText;
    }
    public VisibleSignatureLayout getLayout() {
        return layout;
    }
}
