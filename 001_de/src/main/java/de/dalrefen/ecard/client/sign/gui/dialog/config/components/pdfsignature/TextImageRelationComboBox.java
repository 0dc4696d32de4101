/*
 * Combo box offering the fixed text and image splits, where the image share serves as the key for
 * reading and restoring a selection.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import javax.swing.JComboBox;

public class TextImageRelationComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;

    public TextImageRelationComboBox() {
        super();
        populate();
    }

    private void populate() {
        // Each image share is distinct, since setImageRatio matches on it alone.
        addItem(new TextImageRelation("1/2", 0.33, 0.66));
        addItem(new TextImageRelation("1/3", 0.25, 0.75));
        addItem(new TextImageRelation("1/4", 0.2, 0.8));
        addItem(new TextImageRelation("2/1", 0.66, 0.33));
    }

    public double getImageRatio() {
        return ((TextImageRelation) getSelectedItem()).getImagePart();
    }

    /**
     * The match is an exact double comparison against the stored constants, so 0.25 selects "1/3"
     * while 0.250001 selects nothing and leaves the current selection.
     */
    public void setImageRatio(double ratio) {
        for (int i = 0; i < getItemCount(); i++) {
            TextImageRelation relation = (TextImageRelation) getItemAt(i);
            if (relation.getImagePart() == ratio) {
                setSelectedIndex(i);
            }
        }

    }
}
