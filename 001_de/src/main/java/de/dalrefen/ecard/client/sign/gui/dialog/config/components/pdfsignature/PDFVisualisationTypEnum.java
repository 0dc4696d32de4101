/*
 * Visualisation modes for a PDF signature field, listed in the order the combo box shows them.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

public enum PDFVisualisationTypEnum {
    NONE, TEXT, BOTH, IMAGE
}
