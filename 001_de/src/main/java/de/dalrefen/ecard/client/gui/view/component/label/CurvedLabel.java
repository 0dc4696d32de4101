/*
 * Makes a JLabel whose opaque background is filled as a rounded rectangle with an 8 pixel corner
 * arc, through a replacement MetalLabelUI. initGUI, run by each constructor, also derives a dimmed
 * disabled icon from an ImageIcon and replaces the outer part of a compound border with the
 * default CurvedBorder. setText puts the text centered below the icon, but only when an icon is
 * already set at the time the text changes.
 */
package de.dalrefen.ecard.client.gui.view.component.label;

import de.dalrefen.ci_view.CIViewSwing;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.metal.MetalLabelUI;

/**
 * Class representing a swing {@link JLabel} with curved corners.
 * 
 */
public class CurvedLabel extends JLabel {

	private static final long serialVersionUID = 1L;
	private int cornerRadius = 8;

	public CurvedLabel() {
		super();
		initGUI();
	}

	public CurvedLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		initGUI();
	}

	public CurvedLabel(Icon image) {
		super(image);
		initGUI();
	}

	public CurvedLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		initGUI();
	}

	public CurvedLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		initGUI();
	}

	public CurvedLabel(String text) {
		super(text);
		initGUI();
	}

	private void initGUI() {
		// Runs only at construction, so an icon set later gets no dimmed disabled icon from here.
		if (getIcon() instanceof ImageIcon) {
			setDisabledIcon(CIViewSwing.TransparencyFilter
					.createDimmedImage((ImageIcon) getIcon(), 150));
		}
		// Only a compound border is changed: its inside border is kept and its outside is
		// replaced. Any other border stays as it is.
		if(getBorder() instanceof CompoundBorder){
			CompoundBorder border = BorderFactory.createCompoundBorder(
					CurvedBorder.createDefault(),
					((CompoundBorder)getBorder()).getInsideBorder());
			setBorder(border);
		}
		// An opaque label gets a rounded fill instead of a full-bounds fill; a non-opaque label
		// skips the fill and is only painted.
		setUI(new MetalLabelUI() {
			public void update(Graphics g, JComponent c) {
				if (c.isOpaque()) {
					g.setColor(c.getBackground());
					g.fillRoundRect(0, 0, c.getWidth(), c.getHeight(),
							cornerRadius, cornerRadius);
				}
				paint(g, c);
			}
		});
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		if (getIcon() != null) {
			setVerticalTextPosition(JLabel.BOTTOM);
			setHorizontalTextPosition(JLabel.CENTER);
		}
	}
}
