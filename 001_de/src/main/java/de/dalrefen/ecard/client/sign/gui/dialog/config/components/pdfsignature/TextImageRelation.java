/*
 * Immutable entry for the text-to-image split combo box: a display label plus the image and text
 * shares it stands for.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

public class TextImageRelation {
    private String displayText;
    private Double imagePart;
    private Double textPart;

    /**
     * The label is shown only through toString and plays no part in lookups.
     */
    public TextImageRelation(String displayText, Double imagePart, Double textPart) {
        super();
        this.displayText = displayText;
        this.imagePart = imagePart;
        this.textPart = textPart;
    }

    @Override
    public String toString() {
        return displayText;
    }

    public Double getImagePart() {
        return imagePart;
    }

    public Double getTextPart() {
        return textPart;
    }
}
