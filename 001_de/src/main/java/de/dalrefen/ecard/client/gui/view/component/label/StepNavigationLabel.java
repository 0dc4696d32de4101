package de.dalrefen.ecard.client.gui.view.component.label;

import de.dalrefen.ecard.client.gui.FontSize;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A {@link JComponent} which represents a single step in the changing panels
 * wizard.
 * <p>
 * It displays the {@link StepState state} and step number.
 * </p>
 * 
 */
public class StepNavigationLabel extends JComponent {

	private static final long serialVersionUID = 1L;

	private int index;
	private StepState state;
	/**
	 * Transient keeps the images out of serialization, so a deserialized instance has them null.
	 */
	private transient Image completeIcon;
	private transient Image uncompleteIcon;

	/**
	 * Describes the visual state of the {@link StepNavigationLabel} component
	 */
	public static enum StepState {
		complete, uncomplete
	}

	/**
	 * Returns a new {@link StepNavigationLabel} which represents the step with
	 * given stepIndex.
	 * 
	 * @param stepIndex
	 *            The index of the step represented by this component
	 * @param stepState
	 *            The initial state of this component
	 */
	public StepNavigationLabel(final int stepIndex, final boolean isFirstElement, final boolean isLastElement, final StepState stepState) {
		this.index = stepIndex;
		this.state = stepState;
		completeIcon = ComponentUtils.getImage("step.navigation.complete.button");
		uncompleteIcon = ComponentUtils.getImage("step.navigation.uncomplete.button");

		// The icons are centered in this fixed 36 by 50 area.
		this.setPreferredSize(new Dimension(36, 50));
		this.setSize(new Dimension(36, 50));
	}

	public void setStepState(final StepState stepState) {
		this.state = stepState;
		// Repaints at once so the new state shows without further layout events.
		this.revalidate();
		this.repaint();
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);
		final Dimension size = this.getSize();
		final int y = size.height / 2;
		final int x = size.width / 2;
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// The state must not be null, or this comparison throws a NullPointerException.
		if (state.equals(StepState.complete)) {
			g.setColor(SignerTheme.SIGNER_BLUE);
			g.drawImage(completeIcon, x - completeIcon.getWidth(null) / 2, y - completeIcon.getHeight(null) / 2, null);
		} else {
			g.setColor(Color.WHITE);
			g.drawImage(uncompleteIcon, x - uncompleteIcon.getWidth(null) / 2, y - uncompleteIcon.getHeight(null) / 2, null);
		}
		
		final Font currentFont = UIManager.getFont("Label.font");
		
		// Bold only when the label font size equals the small header size; otherwise plain.
		g.setFont(currentFont.getSize() == FontSize.SMALL.getHeaderSize() ? currentFont.deriveFont(Font.BOLD) : currentFont.deriveFont(Font.PLAIN));
		g.setColor(state.equals(StepState.complete) ? Color.WHITE : SignerTheme.SIGNER_BLUE);
		int ascent = g.getFontMetrics().getAscent();
		int descent = g.getFontMetrics().getDescent();
		// The shown number is one-based, so index 0 displays "1".
		int width = g.getFontMetrics().stringWidth("" + (index + 1)) - g.getFontMetrics().getLeading();
		// Adding (ascent - descent) / 2 to the center centers the glyphs vertically. Example:
		// height 50, ascent 12, descent 3 gives a baseline of 25 + 4 = 29.
		g.drawString("" + (index + 1), x - width / 2 + g.getFontMetrics().getLeading(), y + (ascent - descent) / 2);
	}

}
