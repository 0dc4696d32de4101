/*
 * A text field whose two constructors each attach the focus listener that
 * ComponentUtils.createFocusListenerFor builds for this field.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;

import javax.swing.JTextField;

public class TargetFileTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public TargetFileTextField() {
        addFocusListener(ComponentUtils.createFocusListenerFor(this));
    }

    public TargetFileTextField(int col) {
        super(col);
        addFocusListener(ComponentUtils.createFocusListenerFor(this));
    }

}
