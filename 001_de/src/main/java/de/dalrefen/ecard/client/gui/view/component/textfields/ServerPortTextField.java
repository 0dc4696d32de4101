/*
 * A text field that keeps a six-column width: the column count is set again and the layout
 * revalidated each time the text is replaced.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ServerPortTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public ServerPortTextField(String value) {
        super(value);
        super.setColumns(6);
        super.setHorizontalAlignment(SwingConstants.LEFT);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Resetting columns after the text change keeps the preferred width at six columns for any
        // text.
        super.setColumns(6);

        /*
         * Revalidate the layout after the text value has been set.
         */
        super.revalidate();
    }

}
