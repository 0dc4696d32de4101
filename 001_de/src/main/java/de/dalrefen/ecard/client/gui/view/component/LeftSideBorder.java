/*
 * Border that paints one vertical line near the left edge, inset by a fixed 10 pixels from the top
 * and bottom. It reserves equal padding of three times the thickness on all four sides.
 */
package de.dalrefen.ecard.client.gui.view.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class LeftSideBorder extends AbstractBorder
{
    private static final long serialVersionUID = 1L;
    private int thickness = 2;
    /**
     * Read from the look and feel each time a border is created, unless a colour is passed in.
     */
    private Color lineColor = UIManager.getColor("Separator.foreground"); //$NON-NLS-1$
    private int space = 10; // y-Spacing from Top to Bottom

    public LeftSideBorder()
    {

    }

    public LeftSideBorder(int t)
    {
        this.thickness = t;
    }

    public LeftSideBorder(Color c)
    {
        this.lineColor = c;
    }

    public LeftSideBorder(int t, Color c)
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
            // Each pass draws one pixel column. With thickness 2, lines go at x+2 and x+3 from
            // y+10 to y+h-10, so the line begins thickness pixels in from the left edge.
            g.drawLine(x + thickness + i, y + space, x + thickness + i, y + h - space);
        }
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        // With the default thickness 2, this gives 6 pixels on every side, although only the left
        // side is painted.
        return new Insets(thickness * 3, thickness * 3, thickness * 3, thickness * 3);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets i)
    {
        // Same values as the one-argument form, but written into the caller's Insets to avoid an
        // allocation.
        int t = thickness * 3;
        i.top = t;
        i.bottom = t;
        i.right = t;
        i.left = t;
        return i;
    }


    @Override
    public boolean isBorderOpaque()
    {
        return false;
    }
}
