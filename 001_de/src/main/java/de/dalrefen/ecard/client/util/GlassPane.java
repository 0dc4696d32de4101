package de.dalrefen.ecard.client.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

/**
 * Durchsichtige Glasscheibe, die während einer Verarbeitung alle Maus- und Tastatureingaben abfängt und optional
 * einen Fortschrittsbalken zeigt.
 */
public class GlassPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private int progress;

	public GlassPane() {
		setOpaque(false);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		// leere Listener: die Ereignisse erreichen die Komponenten darunter nicht mehr
		addMouseListener(new MouseAdapter() {
		});
		addMouseMotionListener(new MouseMotionAdapter() {
		});
		addKeyListener(new KeyAdapter() {
		});
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			requestFocusInWindow();
		}
	}

	/**
	 * @param percent Fortschritt 0..100, 0 blendet den Balken aus
	 */
	public void setProgress(int percent) {
		progress = Math.max(0, Math.min(100, percent));
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (progress > 0) {
			int width = getWidth() / 2;
			int x = (getWidth() - width) / 2;
			int y = getHeight() - 30;
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(x, y, width, 10);
			g.setColor(Color.BLUE);
			g.fillRect(x, y, width * progress / 100, 10);
		}
	}
}
