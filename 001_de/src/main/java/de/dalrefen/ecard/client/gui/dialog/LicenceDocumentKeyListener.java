package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Tastaturführung zwischen den Feldern des Lizenzschlüssels, ergänzend zu {@link LicenceDocument}
 * (das Tab vorwärts und das Überlaufen selbst behandelt): Umschalt+Tab und Rücktaste am Feldanfang
 * springen ins vorige Feld (die Rücktaste nur zwischen den Schlüsselfeldern), Tab im letzten Feld
 * verlässt es.
 */
public class LicenceDocumentKeyListener extends KeyAdapter {

	private final JTextComponent previous;
	private final JTextArea next;

	/**
	 * @param previous das vorige Feld
	 * @param next das nächste Feld, null beim letzten
	 */
	public LicenceDocumentKeyListener(JTextComponent previous, JTextArea next) {
		this.previous = previous;
		this.next = next;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown() && previous != null) {
			previous.requestFocus();
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isShiftDown() && next == null) {
			((Component) e.getSource()).transferFocus();
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && previous instanceof JTextArea
				&& e.getSource() instanceof JTextComponent && ((JTextComponent) e.getSource()).getCaretPosition() == 0) {
			previous.requestFocus();
			e.consume();
		}
	}
}
