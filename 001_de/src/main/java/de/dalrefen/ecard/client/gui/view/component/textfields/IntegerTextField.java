/*
 * A text field that accepts only whole numbers inside an inclusive range. Swing consults the
 * attached verifier before the field gives up focus. The verifier parses the text, compares it
 * with min and max, and switches the field to the look-and-feel error colours on failure, or back
 * to a plain field's default colours on success.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class IntegerTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/* Hilfsklasse zum Überprüfen der Eingaben */
	private class IntegerInputVerifier extends InputVerifier {

		@Override
		public boolean verify(JComponent component) {
			boolean erg = true;
			JTextField tf = (JTextField) component;
			String text = tf.getText();

			// Value starts at 0, so after a failed parse erg is already false and the range check
			// cannot set it back to true; text "12" with min 1 and max 10 parses but exceeds max
			// and fails.
			int value = 0;
			/* In Zahl konvertieren */
			try {
				value = Integer.parseInt(text);
			} catch (Exception ex) {
				erg = false;
			}
			/* Ist die Zahl außerhalb des erlaubten Bereichs? */
			if (value < min || value > max)
				erg = false;

			if (!erg) {
				tf.setBackground(UIManager
					.getColor("TextField.error.background"));
				tf.setForeground(UIManager
					.getColor("TextField.error.foreground"));
			} else {
				// Fresh JTextField instances supply the default colours, undoing any earlier error
				// colouring.
				tf.setBackground(new JTextField().getBackground());
				tf.setForeground(new JTextField().getForeground());
			}
			return erg;
		}
	}

	/**
	 * The defaults span the whole int range, so the no-argument constructor rejects only text that
	 * does not parse, such as empty text.
	 */
	private int min = Integer.MIN_VALUE;

	private int max = Integer.MAX_VALUE;

	/**
	 * Konstruktor
	 */
	public IntegerTextField() {
		setInputVerifier(new IntegerInputVerifier());
	}

	/**
	 * Konstruktor
	 * 
	 * @param min
	 *            Minimaler Wert
	 * @param max
	 *            Maximaler Wert
	 */
	public IntegerTextField(int min, int max) {
		this.min = min;
		this.max = max;
		this.setHorizontalAlignment(SwingConstants.TRAILING);
		setInputVerifier(new IntegerInputVerifier());
	}

}
