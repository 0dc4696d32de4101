/*
 * Overlay that follows the mouse: showIt stores the preview and makes the pane visible, moveIt
 * turns each screen point into pane coordinates and repaints, and hideIt drops the image and hides
 * the pane. Painting draws the image at 60 percent opacity, centred on the last point.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Zeigt beim Ziehen eines neuen Signaturfeldes dessen Vorschau halb durchsichtig, mittig unter dem Mauszeiger.
 */
public class PDFGlassPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private transient BufferedImage image;
	private Point location = new Point();

	public void showIt(BufferedImage img, Point screenPoint) {
		this.image = img;
		setVisible(true);
		moveIt(screenPoint);
	}

	public void moveIt(Point screenPoint) {
		// The point is copied because convertPointFromScreen changes its argument in place, which
		// would change the caller's point.
		Point p = new Point(screenPoint);
		SwingUtilities.convertPointFromScreen(p, this);
		location = p;
		repaint();
	}

	public void hideIt() {
		image = null;
		setVisible(false);
	}

	/**
	 * @return die Vorschau, null wenn keine angezeigt wird
	 */
	public Image getImage() {
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g2.drawImage(image, location.x - image.getWidth() / 2, location.y - image.getHeight() / 2, null);
		g2.dispose();
	}
}
