/*
 * Verifier for URL fields: the text passes when empty or when java.net.URL can construct it, and
 * the field is recoloured to match.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import java.net.URL;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

class URLVerifier extends InputVerifier {

	@Override
	public boolean verify(JComponent input) {
		boolean erg = true;
		JTextField tf = (JTextField) input;
		String text = tf.getText();
		// Empty text skips the check and counts as valid, so the field may be left blank.
		if (!text.isEmpty()) {
			try {
				// Test if text is valid URL
				new URL(text);
				erg = true;
			} catch (Exception e) {
				erg = false;
			}
		}
		if (!erg) {
			tf.setBackground(UIManager.getColor("TextField.error.background"));
			tf.setForeground(UIManager.getColor("TextField.error.foreground"));
		} else {
			tf.setBackground(new JTextField().getBackground());
			tf.setForeground(new JTextField().getForeground());
		}
		return erg;
	}
}
