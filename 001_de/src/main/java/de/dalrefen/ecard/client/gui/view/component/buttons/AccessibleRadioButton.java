/*
 * Radio button with a rounded focus outline that also selects itself when it gains focus, so
 * moving focus with the keyboard changes the choice. All constructors call initAccessibleContext
 * after the superclass constructor, which sets an empty curved border, disables default focus
 * painting and installs the focus-to-click listener. paintComponent draws the focused border over
 * the full bounds while focused. One constructor also takes a tooltip text.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Customization of {@link JRadioButton} for support focus rendering with rounded corners.
 *
 */
public class AccessibleRadioButton extends JRadioButton
{
  private static final long serialVersionUID = 1L;
  /**
   * Static, so all instances share one border object; it is only read here.
   */
  private static final CurvedBorder focusCurvedBorder = CurvedBorder.FOCUSED_BORDER;
  private String toolTipText;

  public AccessibleRadioButton()
  {
    initAccessibleContext();
  }

  /**
   *  Init accessible context and focus listener selecting the button when it gains focus.
   */
  private void initAccessibleContext()
  {
    this.setBorder(CurvedBorder.EMPTY_BORDER);
    setFocusPainted(false);
    
    addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusGained(FocusEvent e)
      {
        // doClick(0) presses with no delay and fires the action listeners as a mouse click would,
        // so gaining focus both selects the button and notifies listeners.
        doClick(0);
      }
    });
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (hasFocus())
    {
      focusCurvedBorder.paintBorder(this, g, 0, 0,
          getSize().width, getSize().height);
    }
  }

  public AccessibleRadioButton(Icon icon)
  {
    super(icon);
    initAccessibleContext();
  }

  public AccessibleRadioButton(Action a)
  {
    super(a);
    initAccessibleContext();
  }

  public AccessibleRadioButton(Icon icon, boolean selected)
  {
    super(null, icon, selected);
    initAccessibleContext();
  }

  public AccessibleRadioButton(String text)
  {
    super(text, null, false);
    initAccessibleContext();
  }

  public AccessibleRadioButton(String text, boolean selected)
  {
    super(text, null, selected);
    initAccessibleContext();
  }

  public AccessibleRadioButton(String text, Icon icon)
  {
    super(text, icon, false);
    initAccessibleContext();
  }

  public AccessibleRadioButton(String text, Icon icon, boolean selected)
  {
    super(text, icon, selected);
    initAccessibleContext();
  }

  public AccessibleRadioButton(String text, String tooltipText)
  {
    super(text);
    toolTipText = tooltipText;
    // Null or empty tooltip text leaves no tooltip set.
    if (toolTipText != null && !toolTipText.isEmpty())
    {
      setToolTipText(MultiLineTooltips.wrapToolTip(toolTipText));
    }
    initAccessibleContext();
  }

  @Override
  public void setSelected(boolean newSelected) 
  {
    super.setSelected(newSelected);
    // Revalidates after every selection change, including the one caused by gaining focus.
    revalidate();
  }

}
