/*
 * Swing preview that draws an image scaled to fit above an optional one-line caption and greys
 * itself out when disabled. Every public setter goes through show, which updates the image,
 * caption, tooltip and accessible description together and then repaints. The enabled state is
 * first set in the constructor from the visualisation type.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.imagedisplay;

import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTyp;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTypEnum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Vorschau des Bildes der sichtbaren PDF-Signatur mit Bildunterschrift (Name des Standardbildes oder Dateiname).
 */
public class ImageComponent extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final int WIDTH = 160;
	private static final int HEIGHT = 110;

	private transient Image image;
	private String text;
	private Color bgColor = Color.WHITE;

	/**
	 * @param initialTyp
	 *        die Darstellungsart; ohne Bild ist die Vorschau gesperrt
	 */
	public ImageComponent(PDFVisualisationTyp initialTyp) {
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setMinimumSize(getPreferredSize());
		setFocusable(true);
		// Only BOTH or IMAGE enable the preview; null or any other type starts it disabled.
		setEnabled(initialTyp != null && (initialTyp.getTyp() == PDFVisualisationTypEnum.BOTH
				|| initialTyp.getTyp() == PDFVisualisationTypEnum.IMAGE));
	}

	public void setBgColor(Color c) {
		bgColor = c;
		repaint();
	}

	public void setStdImage(Image img, String displayText) {
		show(img, displayText, null);
	}

	/**
	 * @param uriText
	 *        die URI des Bildes; angezeigt wird ihr letzter Teil, die ganze URI als Tooltip
	 */
	public void setImage(Image img, String uriText) {
		// The caption is the text after the last slash, e.g. file:/a/b/logo.png shows logo.png.
		// Without a slash, lastIndexOf gives -1 and the whole text is kept.
		show(img, uriText == null ? null : uriText.substring(uriText.lastIndexOf('/') + 1), uriText);
	}

	public void clear() {
		show(null, null, null);
	}

	private void show(Image img, String caption, String toolTip) {
		image = img;
		text = caption;
		setToolTipText(toolTip);
		getAccessibleContext().setAccessibleDescription(caption);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(bgColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Room for one text line is kept at the bottom only when there is a caption.
		int textHeight = text == null ? 0 : g.getFontMetrics().getHeight();
		// The image is skipped while its size is still unknown (not positive). The panel is the
		// image observer, so it repaints as loading goes on.
		if (image != null && image.getWidth(this) > 0 && image.getHeight(this) > 0) {
			// maßstabsgetreu eingepasst
			double scale = Math.min((double) getWidth() / image.getWidth(this),
					(double) (getHeight() - textHeight) / image.getHeight(this));
			// Example: a 320x110 image in a 160x110 panel with a 16-pixel caption gives scale
			// min(0.5, 94/110) = 0.5. It is drawn at 160x55, centred in the area above the
			// caption. Small images are scaled up the same way.
			int w = (int) (image.getWidth(this) * scale);
			int h = (int) (image.getHeight(this) * scale);
			g.drawImage(image, (getWidth() - w) / 2, (getHeight() - textHeight - h) / 2, w, h, this);
		}
		if (!isEnabled()) {
			// The translucent grey layer covers both background and image. The caption is drawn
			// after it so it stays on top.
			g.setColor(new Color(192, 192, 192, 160));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (text != null) {
			g.setColor(isEnabled() ? getForeground() : Color.GRAY);
			// The caption is centred but never starts left of x = 0. Its baseline sits one descent
			// above the bottom edge.
			g.drawString(text, Math.max(0, (getWidth() - g.getFontMetrics().stringWidth(text)) / 2),
					getHeight() - g.getFontMetrics().getDescent());
		}
	}
}
