/*
 * A combo box holding one PDFImageLayout per VisibleSignatureLayout constant, all built from the
 * enum. It maps between the selected entry and its layout.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.drariren.csl.pdf.sign.VisibleSignatureLayout;

import javax.swing.JComboBox;

public class PDFImageLayoutComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    public PDFImageLayoutComboBox() {
        populate();
    }

    private void populate() {
        VisibleSignatureLayout[] values = VisibleSignatureLayout.values();
        for (int i = 0; i < values.length; i++) {
            addItem(new PDFImageLayout(values[i]));
        }
    }

    public VisibleSignatureLayout getVisibleSignatureLayout() {
        return ((PDFImageLayout)getSelectedItem()).getLayout();
    }
    
    /**
     * Because every entry carries a non-null layout, the equality test can run on each item. An
     * unmatched layout leaves the selection unchanged.
     */
    public void setVisibleSignatureLayout(VisibleSignatureLayout layout) {
        for (int i = 0; i < getItemCount(); i++) {
            PDFImageLayout pdfil = (PDFImageLayout) getItemAt(i);
            if (pdfil.getLayout().equals(layout)) {
                setSelectedIndex(i);
            }
        }
    }

}
