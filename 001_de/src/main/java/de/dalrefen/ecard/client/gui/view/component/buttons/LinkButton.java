/*
 * A borderless, non-opaque button colored from the "LinkButtonText.foreground" look-and-feel key,
 * with Enter triggering a click and a second color for transparent backgrounds.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.UIManager;

public class LinkButton extends JButton {

	private static final long serialVersionUID = 1L;

	public LinkButton() {
		super();
		init();
	}

	public LinkButton(String text) {
		super(text);
		init();
	}

	private void init() {
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setOpaque(false);
		setForeground(UIManager.getColor("LinkButtonText.foreground"));
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent e) {
				// Enter calls doClick, which has the same effect as a mouse press.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() instanceof JButton) {
					((JButton) e.getSource()).doClick();
				}
			};
		});
	}

	public void setTransparent(boolean transparent) {
		// True selects the ".transparent" color variant from UIManager, and false restores the
		// normal link color.
		if (transparent) {
			super.setForeground(UIManager.getColor("LinkButtonText.foreground.transparent"));
		} else {
			super.setForeground(UIManager.getColor("LinkButtonText.foreground"));
		}
	}
	

}
