/*
 * Shows the bundle text under the key plus ".text", or an empty string if there is none. While it
 * has focus, it draws the focused curved border over itself.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DescriptionTextLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	CurvedBorder focusCurvedBorder = CurvedBorder.FOCUSED_BORDER;

	public DescriptionTextLabel(final String stepDescriptionKey) {
		final String description = Messages.getString(stepDescriptionKey + ".text", "");
		super.setText(description);
		this.setBorder(CurvedBorder.EMPTY_BORDER);
		this.setOpaque(false);
		this.setHorizontalAlignment(SwingConstants.LEADING);
		this.setHorizontalTextPosition(SwingConstants.LEADING);
		// An empty label cannot take focus, so focus traversal skips it.
		this.setFocusable(!description.isEmpty());
		// paintComponent decides on the ring with hasFocus, so each focus change has to trigger a
		// repaint.
		this.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(final FocusEvent e) {
				DescriptionTextLabel.this.repaint();
			}

			@Override
			public void focusGained(final FocusEvent e) {
				DescriptionTextLabel.this.repaint();
			}
		});
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		if (this.hasFocus()) {
			// Paints the shared focused border over the full bounds, after the text.
			this.focusCurvedBorder.paintBorder(this, g, 0, 0, this.getSize().width, this.getSize().height);
		}
	}

}
