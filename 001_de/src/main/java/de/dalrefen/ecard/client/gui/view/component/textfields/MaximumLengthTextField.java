/*
 * A text field that flags text longer than a fixed maximum. The verifier runs when focus would
 * leave the field and, through the key listener, after every key release, so the colours change
 * while the user types.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MaximumLengthTextField extends JTextField {

	private static final long serialVersionUID = 1L;
	private int maximumLength;

	/* Inputverifier Klasse zum Überprüfen der Länge der Eingabe */
	private class MaximumLengthVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent input) {
			boolean erg = true;
			JTextField tf = (JTextField) input;
			String text = tf.getText();
			// With a maximum of 5, "abcde" passes and "abcdef" fails; an equal length counts as
			// valid.
			if (text.length() > maximumLength)
				erg = false;

			if (!erg) {

				tf.setBackground(UIManager
					.getColor("TextField.error.background"));

				tf.setForeground(UIManager
					.getColor("TextField.error.foreground"));
			} else {

				tf.setBackground(UIManager.getColor("TextField.background"));

				tf.setForeground(UIManager.getColor("TextField.foreground"));
			}
			// The caret takes the current text colour so it matches the error or normal
			// foreground.
			tf.setCaretColor(tf.getForeground());
			return erg;
		}
	}

	/**
	 * Konstruktor
	 * 
	 * @param maxLength
	 *            maximale Länge der Eingabe
	 */
	public MaximumLengthTextField(int maxLength) {
		maximumLength = maxLength;
		this.setInputVerifier(new MaximumLengthVerifier());
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				JTextField tf = (JTextField) e.getSource();
				// The verifier is called here only for its recolouring; its result is ignored, so
				// typing is never blocked.
				MaximumLengthTextField.this.getInputVerifier().verify(tf);
			}
		});
	}
}
