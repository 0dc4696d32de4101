/*
 * A text field whose text is checked by URLVerifier before focus leaves.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import javax.swing.JTextField;

public class URLTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public URLTextField() {
		setInputVerifier(new URLVerifier());
	}
}
