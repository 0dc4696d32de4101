package de.dalrefen.ecard.client.gui.view.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A border drawing only a horizontal line at the top of the bordered object.
 */
public class TopSideBorder extends AbstractBorder
{
  private static final long serialVersionUID = 1L;
  private int thickness = 2;
  /**
   * The color is read from the UI defaults once, at construction. A later look-and-feel change
   * does not update it.
   */
  private Color lineColor = UIManager.getColor("Separator.foreground");
  /**
   * This is the horizontal gap left between the line and each side of the area.
   */
  private int space = 10;

  /**
   * Creates a border.
   * The {@code Insets} object returned by the {@link #getBorderInsets(Component)}
   * method returns {@code thickness * 3} inset on every side of the bordered object.
   * The {@link #getBorderInsets(Component,Insets)} method update the given {@code insets} object
   * and returns it.
   * The {@link #isBorderOpaque()} method returns {@code false}
   * which indicates that this border does not fill every pixel in its area.
   * The {@link #paintBorder(Component,Graphics,int,int,int,int)} method
   * paints the border using the default {@code lineColor}
   * with the default {@code thickness}.
   */
  public TopSideBorder()
  {
  }

  /**
   * Creates a border of the specified {@code thickness}.
   * The {@code Insets} object returned by the {@link #getBorderInsets(Component)}
   * method returns {@code thickness * 3} inset on every side of the bordered object.
   * The {@link #getBorderInsets(Component,Insets)} method update the given {@code insets} object
   * and returns it.
   * The {@link #isBorderOpaque()} method returns {@code false}
   * which indicates that this border does not fill every pixel in its area.
   * The {@link #paintBorder(Component,Graphics,int,int,int,int)} method
   * paints the border using the default {@code lineColor}
   * with the specified {@code thickness}.
   *
   * @param t the thickness of the line
   */
  public TopSideBorder(int t)
  {
    this.thickness = t;
  }

  /**
   * Creates a border of the specified {@code lineColor}.
   * The {@code Insets} object returned by the {@link #getBorderInsets(Component)}
   * method returns {@code thickness * 3} inset on every side of the bordered object.
   * The {@link #getBorderInsets(Component,Insets)} method update the given {@code insets} object
   * and returns it.
   * The {@link #isBorderOpaque()} method returns {@code false}
   * which indicates that this border does not fill every pixel in its area.
   * The {@link #paintBorder(Component,Graphics,int,int,int,int)} method
   * paints the border using the custom {@code lineColor}
   * with the default {@code thickness}.
   *
   * @param c the color of the line
   */
  public TopSideBorder(Color c)
  {
    this.lineColor = c;
  }

  /**
   * Creates a border of the specified {@code thickness} and {@code lineColor}.
   * The {@code Insets} object returned by the {@link #getBorderInsets(Component)}
   * method returns {@code thickness * 3} inset on every side of the bordered object.
   * The {@link #getBorderInsets(Component,Insets)} method update the given {@code insets} object
   * and returns it.
   * The {@link #isBorderOpaque()} method returns {@code false}
   * which indicates that this border does not fill every pixel in its area.
   * The {@link #paintBorder(Component,Graphics,int,int,int,int)} method
   * paints the border using the custom {@code lineColor}
   * with the specified {@code thickness}.
   *
   * @param t the thickness of the line
   * @param c the color of the line
   */
  public TopSideBorder(int t, Color c)
  {
    this.thickness = t;
    this.lineColor = c;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
  {
    g.setColor(lineColor);

    for (int i = 0; i < thickness; i++)
    {
        // Each pass draws one pixel row, starting 4 px below the top. The start shifts right by
        // one pixel per row. With thickness 2, space 10, x 0 and w 100, row y=4 spans 10..90 and
        // row y=5 spans 11..90.
        g.drawLine(x + space + i, y + 4 + i, x + w - space, y + 4 + i);
    }
  }

  @Override
  public Insets getBorderInsets(Component c)
  {
    // All four insets are 3 x thickness, e.g. 6 for the default thickness of 2, even though the
    // line is drawn only at the top.
    return new Insets(thickness * 3, thickness * 3, thickness * 3, thickness * 3);
  }

  @Override
  public Insets getBorderInsets(Component c, Insets i)
  {
    // This must give the same values as the one-argument overload, because Swing may call either.
    int value = thickness * 3;
    i.top = value;
    i.bottom = value;
    i.right = value;
    i.left = value;
    return i;
  }

  @Override
  public boolean isBorderOpaque()
  {
    return false;
  }
}
