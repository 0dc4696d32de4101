/*
 * Paints a rounded-corner outline as a filled ring: an even-odd path combines an outer rounded
 * rectangle with an inner one set in by lineWidth, so only the band between them is filled. The
 * insets are always sinkLevel on every side, whatever lineWidth is.
 */
package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class CurvedBorder extends AbstractBorder {

	/**
	 * UIManager.getColor returns null when the look and feel defines no "CurvedBorder.foreground".
	 */
	private Color borderColor = UIManager.getColor("CurvedBorder.foreground");

	private int sinkLevel = 2;

	private int arcWidthHeight = 8;

	private int lineWidth = 1;

	public CurvedBorder() {

		super();
	}

	public CurvedBorder(int wh) {

		arcWidthHeight = wh;
	}

	public CurvedBorder(Color c) {
		this.borderColor = c;
	}

	public CurvedBorder(int w, Color c) {

		arcWidthHeight = w;
		this.borderColor = c;
	}

	public void setLineWidth(int width) {

		// Widths outside 0 to 9 are ignored; 0 turns painting off.
		if (width >= 0 && width < 10) {
			lineWidth = width;
		}
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

		if (lineWidth > 0) {
			g.setColor(getBorderColor());

			GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);

			RoundRectangle2D roundRec = new RoundRectangle2D.Float();
			roundRec.setRoundRect(x, y, w, h, arcWidthHeight, arcWidthHeight);
			path.append(roundRec, false);

			// Example: with x=0, w=100 and lineWidth=1, the inner rectangle starts at 1 and is 98
			// wide, and its arcs are 2 smaller than the outer ones.
			roundRec.setRoundRect(x + (double) lineWidth, y + (double) lineWidth, w - (double) (lineWidth * 2),
					h - (double) (lineWidth * 2), arcWidthHeight - 2.0, arcWidthHeight - 2.0);
			path.append(roundRec, true);

			// Assumes the Graphics passed in is a Graphics2D, which it has to be for anti-aliasing
			// and filling a path.
			Graphics2D g2 = (Graphics2D) g;

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2.fill(path);

		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(sinkLevel, sinkLevel, sinkLevel, sinkLevel);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets newInsets) {
		newInsets.top = newInsets.bottom = newInsets.right = newInsets.left = sinkLevel;
		return newInsets;
	}

	@Override
	public boolean isBorderOpaque() {
		// Not opaque, because the pixels outside the rounded corners are left unpainted.
		return false;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color c) {
		this.borderColor = c;
	}

	public int getSinkLevel() {

		return sinkLevel;
	}

}
