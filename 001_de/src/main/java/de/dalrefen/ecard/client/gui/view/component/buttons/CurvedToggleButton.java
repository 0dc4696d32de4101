/*
 * Toggle button with a curved blue border, no default focus painting and a rounded focus outline
 * drawn inside the bounds by the inset from createFocusBorderInsets. Both constructors call
 * initGUI after the superclass constructor, and subclasses can override initGUI or the insets. It
 * also carries an integer id for callers, which is 0 until set.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JToggleButton;

/**
 * Customization of {@link JToggleButton} with rounded corners background if selected, rounded focus<BR/>
 * 
 */
public class CurvedToggleButton extends JToggleButton
{
  private static final long serialVersionUID = 1L;

  private int id;

  public int getId()
  {
    return id;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
    
  private CurvedBorder focusCurvedBorder = CurvedBorder.FOCUSED_BORDER;
  
  public CurvedToggleButton()
  {
    initGUI();
  }

  public CurvedToggleButton(String buttonText)
  {
    super(buttonText);
    initGUI();
  }

  /**
   *  Disables the standard focus rendering and sets the curved border.
   */
  protected void initGUI() {
    // Remove standard focus rendering
    setFocusPainted(false);
    // Border
    setBorder(CurvedBorder.createCurvedBorder(SignerTheme.SIGNER_BLUE_2));
  }
  
  
  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (hasFocus())
    {
      Insets focusBorderInsets = createFocusBorderInsets();
      
      // With the 5 pixel shift, a 100x30 button gets an outline of 90x20 starting at (5,5).
      focusCurvedBorder.paintBorder(this, g, focusBorderInsets.left,
          focusBorderInsets.top,
          getSize().width - (focusBorderInsets.left + focusBorderInsets.right),
          getSize().height - (focusBorderInsets.top + focusBorderInsets.bottom));

    }
  }


  protected Insets createFocusBorderInsets()
  {
    int shift = 5;
    return new Insets(shift, shift, shift, shift);
  }

  
}
