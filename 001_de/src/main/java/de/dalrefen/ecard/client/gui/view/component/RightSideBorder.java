/*
 * Border that paints a solid band of vertical lines along the full height of the right edge. It
 * reserves thickness pixels of padding on all four sides.
 */
package de.dalrefen.ecard.client.gui.view.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class RightSideBorder extends AbstractBorder
{

    private static final long serialVersionUID = 1L;
    /**
     * The default band is 4 pixels wide and orange unless a constructor overrides it.
     */
    private int thickness = 4;
    private Color lineColor = Color.ORANGE;

    public RightSideBorder()
    {

    }

    public RightSideBorder(int t)
    {
        this.thickness = t;
    }

    public RightSideBorder(Color c)
    {
        this.lineColor = c;
    }

    public RightSideBorder(int t, Color c)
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
            // With thickness 4, lines are drawn at x+w-1, x+w-2, x+w-3 and x+w-4.
            g.drawLine(x + w - 1 - i, y, x + w - 1 - i, y + h);
        }
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        // With thickness 4, this gives 4 pixels on every side, although only the right side is
        // painted.
        return new Insets(thickness, thickness, thickness, thickness);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets i)
    {
        // Same values as the one-argument form, but written into the caller's Insets.
        int t = thickness;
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
