/*
 * Panel for one rendered PDF page. It paints the page image on white, outlines the page's existing
 * signature fields, fills the new fields that belong to this page, and marks the selected
 * rectangle with corner handles. One Resizer serves as both mouse and motion listener. The
 * new-field list can be replaced through setTempSignatureFields and covers all pages, so painting
 * filters it by page number.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.Page;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Zeigt eine gerenderte PDF-Seite mit ihren Signaturfeldern und den neu angelegten Feldern dieser Seite.
 */
public class PdfImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger(PdfImagePanel.class);

	/**
	 * Farbe neuer, noch nicht gespeicherter Signaturfelder
	 */
	public static final Color COLOR_NEW_SIGFIELDS = new Color(255, 140, 0, 128);
	private static final Color COLOR_SIGFIELDS = new Color(0, 102, 204);
	private static final Color COLOR_SIGNED = Color.GRAY;
	/**
	 * Maßstab, mit dem die Seite gerendert wird (55/72)
	 */
	private static final float SCALE = 0.7638889f;
	/**
	 * Side length in pixels of the square handles at the corners of the selected rectangle.
	 */
	private static final int HANDLE = 5;

	private final transient BufferedImage pageImage;
	private final transient Page page;

	// Größe der angezeigten Seite in Pixeln
	float cropBoxWidth;
	float cropBoxHeight;

	private final transient List<VisibleSignatureField> pageSignatureFields = new ArrayList<>();
	private transient List<VisibleSignatureField> tempSignatureFields = new ArrayList<>();
	private transient VisibleSignatureField selectedSignatureField;
	/**
	 * Set from the field's rectangle on selection and replaceable on its own through
	 * setSelectedSignatureFieldRect. Painting draws only this rectangle, not the field's.
	 */
	private Rectangle selectedSignatureFieldRect;

	public PdfImagePanel(AdvancedPDFDialog parent, BufferedImage pageImage, Page page) {
		this.pageImage = pageImage;
		this.page = page;
		// The crop-box size comes from the rendered image, so isOnCropBox works in display pixels,
		// not PDF points.
		cropBoxWidth = pageImage.getWidth();
		cropBoxHeight = pageImage.getHeight();
		setPreferredSize(new Dimension(pageImage.getWidth(), pageImage.getHeight()));
		Resizer resizer = new Resizer(parent, this);
		addMouseListener(resizer);
		addMouseMotionListener(resizer);
		for (SignatureField sf : page.getSignatureFields()) {
			// Each field the page reports is wrapped once here, at construction.
			pageSignatureFields.add(VisibleSignatureField.createFieldFromPDF(sf, this));
		}
		LOG.trace("Seite {} mit {} Signaturfeldern", page.getPageNumber(), pageSignatureFields.size());
	}

	/**
	 * @return Wert in Pixeln der angezeigten Seite
	 */
	public static float scaled(Float value) {
		// Example: 100 PDF points become 100 × 0.7638889 ≈ 76.4 display pixels. A null value
		// throws NullPointerException on unboxing.
		return value.floatValue() * SCALE;
	}

	int getRotation() {
		return page.getRotation();
	}

	public List<VisibleSignatureField> getPageSignatureFields() {
		return pageSignatureFields;
	}

	/**
	 * @return die neuen Felder aller Seiten (dieselbe Liste wie beim Dialog)
	 */
	public List<VisibleSignatureField> getTempSignatureFields() {
		return tempSignatureFields;
	}

	public void setTempSignatureFields(List<VisibleSignatureField> tempSignatureFields) {
		this.tempSignatureFields = tempSignatureFields;
	}

	public VisibleSignatureField getSelectedSignatureField() {
		return selectedSignatureField;
	}

	public void setSelectedSignatureField(VisibleSignatureField field) {
		selectedSignatureField = field;
		// Selecting null clears the highlight; otherwise the highlight starts at the field's
		// current rectangle.
		selectedSignatureFieldRect = field == null ? null : field.getRect();
		repaint();
	}

	public Rectangle getSelectedSignatureFieldRect() {
		return selectedSignatureFieldRect;
	}

	public void setSelectedSignatureFieldRect(Rectangle rect) {
		selectedSignatureFieldRect = rect;
		repaint();
	}

	/**
	 * @return true, wenn das Rechteck ganz auf der angezeigten Seite liegt
	 */
	public boolean isOnCropBox(int x, int y, int w, int h) {
		// Edges that touch the border count as inside. Example: on a 400x600 page, a 100x50
		// rectangle at (320, 10) fails because 320 + 100 = 420 > 400.
		return x >= 0 && y >= 0 && x + w <= cropBoxWidth && y + h <= cropBoxHeight;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Stroke and colour changes go to a copy, which is disposed at the end, so they do not
		// carry over to later painting.
		Graphics2D g2 = (Graphics2D) g.create();
		// die Seite ist ohne Hintergrund gerendert (ARGB)
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, pageImage.getWidth(), pageImage.getHeight());
		g2.drawImage(pageImage, 0, 0, this);
		for (VisibleSignatureField f : pageSignatureFields) {
			// Fields that can still be signed are outlined in blue; all others in grey.
			g2.setColor(f.getSignatureField().isUsableForSigning() ? COLOR_SIGFIELDS : COLOR_SIGNED);
			g2.draw(f.getRect());
		}
		for (VisibleSignatureField f : tempSignatureFields) {
			// Only fields whose page number equals this page's are filled.
			if (f.getSignatureField().getPageNo() == page.getPageNumber()) {
				g2.setColor(COLOR_NEW_SIGFIELDS);
				g2.fill(f.getRect());
			}
		}
		Rectangle r = selectedSignatureFieldRect;
		if (r != null) {
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(2f));
			g2.draw(r);
			// Each handle is centred on a corner. With HANDLE 5, HANDLE / 2 is 2, so a corner at x
			// = 10 gets a square from x = 8 to 12.
			for (int[] c : new int[][] { { r.x, r.y }, { r.x + r.width, r.y }, { r.x, r.y + r.height },
					{ r.x + r.width, r.y + r.height } }) {
				g2.fillRect(c[0] - HANDLE / 2, c[1] - HANDLE / 2, HANDLE, HANDLE);
			}
		}
		g2.dispose();
	}
}
