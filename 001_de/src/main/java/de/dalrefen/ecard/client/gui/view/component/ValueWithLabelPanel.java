/*
 * Row showing a bold localized caption followed by a value text, initially "--", as one focusable
 * unit. setValue updates the value, the accessible name made of caption plus value, and a wrapped
 * tooltip. The focus listener only triggers repaints, and paintComponent draws the shared focused
 * curved border around the whole panel while it has focus. The caption key is resolved through
 * Messages when the panel is built.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.SignerTheme;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class ValueWithLabelPanel extends GridBagPanel {
  private static final long serialVersionUID = 1L;
  private JLabel signOption;
  private JLabel selectedValue;
  CurvedBorder focusCurvedBorder = CurvedBorder.FOCUSED_BORDER;

  public ValueWithLabelPanel(String signOptionKey) {
    setText(signOptionKey);
    // The panel itself takes focus, while the caption label opts out, so focus lands on the row as
    // a whole.
    setFocusable(true);

    // Focus changes only repaint, because the focus border is drawn in paintComponent based on
    // hasFocus().
    addFocusListener(new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
        repaint();
      }

      @Override
      public void focusGained(FocusEvent e) {
        repaint();
      }
    });
  }

  private void setText(String signOptionKey) {

    signOption = new HeaderLabel(signOptionKey);
    selectedValue = new JLabel("--");

    Insets insets = new Insets(3, 3, 3, 3);
    int anchor = GridBagConstraints.NORTHWEST;
    int anchorLabel = GridBagConstraints.NORTHEAST;
    // The caption in column 0 gets no extra width; the value in column 1 spans three columns with
    // all the horizontal weight and fills it, so any extra width goes to the value.
    add(signOption, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, anchorLabel, GridBagConstraints.NONE,
        insets, 0, 0));
    add(selectedValue, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, anchor,
        GridBagConstraints.HORIZONTAL, insets, 0, 0));
  }

  private static class HeaderLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public HeaderLabel(String signOptionKey) {
      super(Messages.getString(signOptionKey));
      setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
      setForeground(SignerTheme.GRAY_5);

      setOpaque(false);

      setHorizontalAlignment(JLabel.CENTER);
      setHorizontalTextPosition(JLabel.CENTER);
      setFocusable(false);
    }
  }

  public void setValue(String valueText) {
    setValue(valueText, valueText);
  }

  public void setValue(String selectedValueText, String toolTip) {
    selectedValue.setText(selectedValueText);
    // The accessible name is rebuilt on each update, e.g. caption "Format" and value "PDF" give
    // "Format PDF".
    getAccessibleContext().setAccessibleName(signOption.getText() + " " + selectedValue.getText());
    getAccessibleContext().setAccessibleDescription("");
    revalidate();
    repaint();

    // A null tooltip falls back to the value text; HTML is turned into plain text before wrapping.
    String tooltipText = signOption.getText() + " "
        + Utils.htmlToAscii(toolTip != null ? toolTip : selectedValueText);
    setToolTipText(MultiLineTooltips.wrapToolTip(tooltipText));
  }

  
  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (hasFocus())
    {
      // Drawn after the normal paint, over the full panel bounds.
      focusCurvedBorder.paintBorder(this, g, 0, 0,
          getSize().width, getSize().height);
    }
  }

  
}
