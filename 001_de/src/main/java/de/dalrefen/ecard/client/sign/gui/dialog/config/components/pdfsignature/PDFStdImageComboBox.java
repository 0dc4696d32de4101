/*
 * A combo box listing the built-in signature images. The number of entries is read from a
 * resource, and each index builds a PDFStdImage from its own key prefix.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;

import javax.swing.JComboBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PDFStdImageComboBox extends JComboBox<PDFStdImage> {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LogManager.getLogger(PDFStdImageComboBox.class);

	public PDFStdImageComboBox() {
		setRenderer(new PDFStdImageListCellRenderer());
		populate();
	}

	private void populate() {
		try {
			// A count of "3" creates entries for the prefixes "...stdimage.0" to "...stdimage.2".
			int count = Integer.parseInt(Messages.getResource("config.dialog.visualpdf.visualisation.stdimage.count"));
			for (int i = 0; i < count; i++) {
				addItem(new PDFStdImage("config.dialog.visualpdf.visualisation.stdimage." + i));
			}
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}
	}
}
