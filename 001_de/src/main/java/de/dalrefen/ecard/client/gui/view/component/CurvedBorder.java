/*
 * Paints a ring along the edge of a rounded rectangle in one color and line width and leaves the
 * area inside the ring unpainted. It always reports the same inset on all four sides. Shared
 * preset instances are built once from the theme colors and the line-width constants. The setters
 * change the instance itself, so changing a preset changes it for every component that uses it.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.gui.SignerTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

public class CurvedBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	public static final Color FOCUSED_COLOR = SignerTheme.BOREUM_PETROL;

	public static final Color DEFAULT_COLOR = SignerTheme.GRAY_3;

	public static final Color ACTIVE_COLOR = SignerTheme.SIGNER_BLUE_1;

	/**
	 * EMPTY_BORDER paints its ring in this fully transparent color, so it takes up the same insets
	 * as a visible border without showing anything.
	 */
	public static final Color COLOR_TRANSPARENT = new Color(0, 0, 0, 0);

	public static final Color BOREUM_PETROL = SignerTheme.BOREUM_PETROL;

	private Color borderColor = DEFAULT_COLOR;

	/**
	 * Space reserved on each side by both getBorderInsets methods; lineWidth is not added to it.
	 */
	private int insets = 5;

	public static final int CORNER_RADIUS = 8;

	private int cornerRadius = CORNER_RADIUS;

	public static final int LINE_EMPTY = 0;

	public static final int LINE_FOCUSED = 2;

	public static final int LINE_ACTIVE = 3;

	/**
	 * A width of 0 makes paintBorder draw nothing.
	 */
	public static final int LINE = 1;

	private int lineWidth = LINE;

	/**
	 * Static fields are initialized in textual order, and the colors above are set at run time.
	 * These presets must therefore stay below the colors they use, or they would be built with a
	 * null color.
	 */
	public static final CurvedBorder EMPTY_BORDER = createEmpty();

	public static final CurvedBorder FOCUSED_BORDER = createFocused();

	public static final CurvedBorder FOCUSED_FIELD_BORDER = createFocusedForField();

	public static final CurvedBorder DEFAULT_BORDER = createDefault();

	public static final CurvedBorder ACTIVE_BORDER = createActive();

	public static final CurvedBorder ACTIVE_BORDER_THIN = createActiveThin();

	public static final CurvedBorder BORDER_WHITE = createBorderWhite();

	public static final CurvedBorder BORDER_PROCESS_FOCUSED = createProcessBorderWhite();

	public static final CurvedBorder BORDER_PROCESS_FOCUSLESS = createProcessBorderFocusless();

	public static final CurvedBorder BORDER_BLUE = createCurvedBorder(SignerTheme.SIGNER_BLUE_2);

	private static CurvedBorder createFocusedForField() {
		return new CurvedBorder(2, 0, CurvedBorder.FOCUSED_COLOR);
	}

	private static CurvedBorder createBorderWhite() {
		return new CurvedBorder(2, 8, Color.WHITE);
	}

	private static CurvedBorder createProcessBorderWhite() {
		return new CurvedBorder(1, 0, Color.WHITE);
	}

	private static CurvedBorder createProcessBorderFocusless() {
		return new CurvedBorder(2, 0, Color.WHITE);
	}

	public CurvedBorder(final Color borderColor) {
		super();
		this.borderColor = borderColor;
	}

	public static CurvedBorder createCurvedBorder(final Color borderColor) {
		return new CurvedBorder(borderColor);
	}

	public CurvedBorder(final int lineWidth, final int cornerRadius, final Color borderColor) {
		super();
		this.lineWidth = lineWidth;
		this.cornerRadius = cornerRadius;
		this.borderColor = borderColor;
	}

	public static CurvedBorder createEmpty() {
		return new CurvedBorder(LINE_FOCUSED, CORNER_RADIUS, COLOR_TRANSPARENT);
	}

	public static CurvedBorder createDefault() {
		return new CurvedBorder(LINE, CORNER_RADIUS, DEFAULT_COLOR);
	}

	public static CurvedBorder createActive() {
		return new CurvedBorder(LINE_ACTIVE, CORNER_RADIUS, ACTIVE_COLOR);
	}

	public static CurvedBorder createActiveThin() {
		return new CurvedBorder(LINE_FOCUSED, CORNER_RADIUS, ACTIVE_COLOR);
	}

	public static CurvedBorder createFocused() {
		return new CurvedBorder(LINE_FOCUSED, CORNER_RADIUS, FOCUSED_COLOR);
	}

	public void setLineWidth(final int width) {
		// Values outside 0 to 9 are ignored and the previous width is kept.
		if (width >= 0 && width < 10) {
			this.lineWidth = width;
		}
	}

	@Override
	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
		if (this.lineWidth > 0) {
			g.setColor(this.borderColor);
			// outer and inner rounded rectangle filled even-odd give the ring of the border
			final GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			RoundRectangle2D roundRec = new RoundRectangle2D.Float();
			roundRec.setRoundRect(x, y, w, h, this.cornerRadius, this.cornerRadius);
			p.append(roundRec, false);
			// The inner rectangle is inset by lineWidth on each side and its corner radius is 2
			// smaller. For example, w=100, h=40, lineWidth 2 and radius 8 give an inner shape of
			// 96x36 at (x+2, y+2) with radius 6.
			roundRec.setRoundRect(x + this.lineWidth, y + this.lineWidth, w - (this.lineWidth * 2), h
					- (this.lineWidth * 2), this.cornerRadius - 2.0f, this.cornerRadius - 2.0f);
			p.append(roundRec, true);
			final Graphics2D g2 = (Graphics2D) g;
			// Antialiasing is switched on for the Graphics passed in and stays on for anything
			// painted with it afterwards.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.fill(p);
		}
	}

	@Override
	public Insets getBorderInsets(final Component c) {
		return new Insets(this.insets, this.insets, this.insets, this.insets);
	}

	/**
	 * Fills the caller's Insets object instead of allocating a new one, as the one-argument
	 * version does.
	 */
	@Override
	public Insets getBorderInsets(final Component c, final Insets i) {
		i.top = i.bottom = i.right = i.left = this.insets;
		return i;
	}

	@Override
	public boolean isBorderOpaque() {
		// The corners outside the rounded ring are not painted, so the parent has to show through
		// them.
		return false;
	}

	public Color getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(final Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * Returns the inset value.
	 */
	public int getSinkLevel() {
		return this.insets;
	}

	public void setInsets(final int newInsets) {
		this.insets = newInsets;
	}
}
