/*
 * Combo box listing one entry for each visualisation type, in enum order, and translating between
 * the selected entry and its enum value.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import javax.swing.JComboBox;

public class PDFVisualisationTypComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;

    public PDFVisualisationTypComboBox() {
        super();
        populate();
    }

    private void populate() {
        PDFVisualisationTypEnum[] values = PDFVisualisationTypEnum.values();
        for (int i = 0; i < values.length; i++) {

            addItem(new PDFVisualisationTyp(values[i]));
        }

    }

    /**
     * Needs a selected item; the default combo model selects the first entry added, so populate
     * leaves one selected.
     */
    public PDFVisualisationTypEnum getTyp() {
        return ((PDFVisualisationTyp) getSelectedItem()).getTyp();
    }

    /**
     * Selects the entry whose type equals the argument; if nothing matches, for example on null,
     * the selection stays as it is.
     */
    public void setTyp(PDFVisualisationTypEnum typ) {
        for (int i = 0; i < getItemCount(); i++) {
            PDFVisualisationTyp vtyp = (PDFVisualisationTyp) getItemAt(i);
            if (vtyp.getTyp().equals(typ)) {
                setSelectedIndex(i);
            }
        }

    }
}
