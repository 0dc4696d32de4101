/*
 * Paints an opaque AccessibleJEditorPane that always reports focus into a 100 by 30 image and
 * checks that the pixel at x 50, y 0, the middle of the top edge, has CurvedBorder's focus color.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class AccessibleJEditorPaneTest {

	/** The focus border shows on the pane, which paints its background, as it is opaque. */
	@Test
	void focusBorderShowsOverTheBackground() {
		AccessibleJEditorPane pane = new AccessibleJEditorPane("text/plain", "") {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean hasFocus() {
				return true;
			}
		};
		pane.setSize(100, 30);
		BufferedImage image = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		pane.paint(g);
		g.dispose();
		assertEquals(CurvedBorder.FOCUSED_COLOR.getRGB(), image.getRGB(50, 0));
	}
}
