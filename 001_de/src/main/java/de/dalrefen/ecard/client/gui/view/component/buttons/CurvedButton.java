/*
 * Button with a curved blue outer border, no content-area fill, a rounded fill while pressed and a
 * rounded focus outline, painted by an anonymous Metal button UI. initGUI runs in the constructor
 * and again at the end of every setAction. It wraps only the inner part of an existing compound
 * border, so repeated calls do not nest curved borders. For actions with an icon, setAction also
 * binds the Enter key while the button is focused.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Customization of {@link JButton} with rounded corners background if pressed, rounded focus<BR/>
 */
public class CurvedButton extends JButton
{
  private static final long serialVersionUID = 1L;
  private int cornerRadius = 8;

  /**
   * Default constructor.
   */
  public CurvedButton()
  {
    initGUI();
  }

  private void initGUI()
  {
    // Border
    CompoundBorder border;
    // If the border is already compound, e.g. from an earlier initGUI, only its inner border is
    // kept, so the outer curved border is replaced rather than stacked.
    if (getBorder() instanceof CompoundBorder)
    {
      border = BorderFactory.createCompoundBorder(CurvedBorder.createCurvedBorder(SignerTheme.SIGNER_BLUE_2),
          ((CompoundBorder) getBorder()).getInsideBorder());
      setBorder(border);
    }
    else
    {
      border = BorderFactory.createCompoundBorder(CurvedBorder.createCurvedBorder(SignerTheme.SIGNER_BLUE_2),
          getBorder());
      setBorder(border);
    }
    setContentAreaFilled(false);

    // Remove standard focus rendering
    setFocusPainted(false);

    setUI(new MetalButtonUI()
    {
      CurvedBorder focusCurvedBorder = CurvedBorder.FOCUSED_BORDER;

      @Override
      protected void paintButtonPressed(Graphics g, AbstractButton b)
      {
        // Fills only while armed, i.e. the button is pressed and the pointer is still over it;
        // cornerRadius 8 is used for both arc width and height.
        if (b.getModel().isArmed())
        {
          g.setColor(getSelectColor());
          g.fillRoundRect(0, 0, b.getWidth(), b.getHeight(), cornerRadius, cornerRadius);
        }
      }
      
      @Override
      protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
      {
        // hasFocus() here is the enclosing button's method, because the UI is an inner class of
        // it.
        focusCurvedBorder.setLineWidth(2);
        if (hasFocus())
        {
          // Inset 3 pixels: a 120x40 button gets a 114x34 outline at (3,3).
          focusCurvedBorder.paintBorder(b, g, 3, 3,
              b.getSize().width - 6, b.getSize().height - 6);
        }
      }
      
    });
  }

  @Override
  public void setAction(Action newAction)
  {
    super.setAction(newAction);
    // The cast is unconditional, so the action must be a non-null AbstractSignerAction.
    if (((AbstractSignerAction) newAction).hasIcon())
    {
      String actionKeyName = ((AbstractSignerAction) newAction).getActionKeyName();
      IconButtonUtil.setAction(this, newAction, actionKeyName);
      KeyStroke ksPressedEnter = KeyStroke
          .getKeyStroke(KeyEvent.VK_ENTER, 0, false);
      // Enter pressed while the button is focused runs the action under its key name.
      this.getInputMap(WHEN_FOCUSED)
          .put(ksPressedEnter, actionKeyName);
      this.getActionMap()
          .put(actionKeyName, newAction);
    }
    initGUI();
  }

  @Override
  public void setText(String text)
  {
    super.setText(text);
    // With an icon, the text goes centered below it; text set before any icon keeps the default
    // placement.
    if (getIcon() != null)
    {
      setVerticalTextPosition(SwingConstants.BOTTOM);
      setHorizontalTextPosition(SwingConstants.CENTER);
    }
  }

}
