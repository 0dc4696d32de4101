/*
 * Toggle button that replaces the look-and-feel focus indicator with a rounded border of line
 * width 2. Every constructor ends by calling initAccessibleContext, which turns off standard focus
 * painting and adds a listener that repaints on focus changes. paintComponent then draws the
 * border, inset by 3 pixels, whenever the button has focus. Because the border depends only on
 * hasFocus() at paint time, the repaint on each focus change is what makes it appear and
 * disappear.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Customization of {@link JToggleButton} for support focus rendering with rounded corners.
 * 
 */
public class AccessibleJToggleButton extends JToggleButton
{
  private static final long serialVersionUID = 1L;
  CurvedBorder focusCurvedBorder = CurvedBorder.createFocused();

  public AccessibleJToggleButton()
  {
    initAccessibleContext();
  }
  
  /**
   *  Init accessible context and focus listener for rendering border on focus gained and removing it on focus lost.
   */
  private void initAccessibleContext()
  {
    setFocusPainted(false);
    // The width is set once per instance here, before any focus painting uses it.
    focusCurvedBorder.setLineWidth(2);
    addFocusListener (new FocusListener ()
    {
        public void focusLost(FocusEvent e)
        {
          repaint();
        }
        public void focusGained(FocusEvent e)
        {
          repaint();
        }
      }
    );
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (hasFocus())
    {
      // Inset 3 pixels on every side: a 100x30 button gets a 94x24 outline starting at (3,3).
      focusCurvedBorder.paintBorder(this, g, 3, 3,
          getSize().width - 6, getSize().height - 6);
    }
  }

  public AccessibleJToggleButton(Action a)
  {
    super(a);
    initAccessibleContext();
  }

  public AccessibleJToggleButton(Icon icon,
      boolean selected)
  {
    super(icon, selected);
    initAccessibleContext();
  }

  public AccessibleJToggleButton(Icon icon)
  {
    super(icon);
    initAccessibleContext();
  }
  
  public AccessibleJToggleButton(String text, boolean selected)
  {
    super(text, selected);
    initAccessibleContext();
  }

  public AccessibleJToggleButton(String text, Icon icon,
      boolean selected)
  {
    super(text, icon, selected);
    initAccessibleContext();
  }
 
  public AccessibleJToggleButton(String text, Icon icon)
  {
    super(text, icon);
    initAccessibleContext();
  }


  public AccessibleJToggleButton(String text)
  {
    super(text);
    initAccessibleContext();
  }

}
