package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import de.drariren.csl.pdf.sign.PDFVisualSignatureDetails;
import de.drariren.csl.pdf.sign.impl.PDFSignOptionsImpl;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.Page;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Rechnet die Platzierung einer Signaturfeld-Vorlage in Seitenkoordinaten um.
 */
public final class PdfUtils {
	private static final Logger LOG = LogManager.getLogger(PdfUtils.class);

	/**
	 * PDF-Punkte je Zentimeter
	 */
	private static final float POINTS_PER_CM = 72f / 2.54f;

	private PdfUtils() {
	}

	/**
	 * Die Vorlage gibt die Position relativ zur angezeigten (gedrehten) Seite an (X: linker Rand von links, Y: oberer
	 * Rand von unten, je 0..1) und die Größe in cm. Daraus wird das Rechteck in PDF-Punkten im ungedrehten
	 * Koordinatensystem der Seite (untere linke Ecke, Breite, Höhe), das auf der Seite liegt.
	 * 
	 * @param options
	 *        die Optionen, deren Details angepasst werden
	 * @param page
	 *        die Seite, auf der das neue Signaturfeld liegt
	 * @return die angepassten Optionen
	 */
	public static PDFSignOptionsImpl transform(PDFSignOptionsImpl options, Page page) {
		PDFVisualSignatureDetails vsd = options.getVisualSignatureDetails();
		PDRectangle crop = page.getCropBox();
		int rotation = page.getRotation();
		boolean turned = rotation == 90 || rotation == 270;
		// Größe der Seite und des Feldes, wie angezeigt
		float pageWidth = turned ? crop.getHeight() : crop.getWidth();
		float pageHeight = turned ? crop.getWidth() : crop.getHeight();
		float width = vsd.getSignatureWidth() * POINTS_PER_CM;
		float height = vsd.getSignatureHeight() * POINTS_PER_CM;
		float x = Math.max(0, Math.min(pageWidth - width, vsd.getPositionX() * pageWidth));
		float y = Math.max(0, Math.min(pageHeight - height, vsd.getPositionY() * pageHeight - height));
		float[] r;
		switch (rotation) {
		case 90:
			r = new float[] { crop.getWidth() - y - height, x, height, width };
			break;
		case 180:
			r = new float[] { crop.getWidth() - x - width, crop.getHeight() - y - height, width, height };
			break;
		case 270:
			r = new float[] { y, crop.getHeight() - x - width, height, width };
			break;
		default:
			r = new float[] { x, y, width, height };
		}
		vsd.setPositionX(crop.getLowerLeftX() + r[0]);
		vsd.setPositionY(crop.getLowerLeftY() + r[1]);
		vsd.setSignatureWidth(r[2]);
		vsd.setSignatureHeight(r[3]);
		vsd.setPage(page.getPageNumber());
		LOG.trace("Signaturfeld auf Seite {} (Drehung {}) x:y - w:h : {}:{} - {}:{}", page.getPageNumber(), rotation,
				vsd.getPositionX(), vsd.getPositionY(), r[2], r[3]);
		return options;
	}
}
