/*
 * A read-only field showing a folder path that checks itself against the file system. Every
 * insert, removal or attribute change in its document calls check, which tests whether the path
 * exists and sets normal or error colours plus a tooltip to match.
 */
package de.dalrefen.ecard.client.gui.view.component.textfields;

import de.dalrefen.ecard.client.Messages;

import java.io.File;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TargetFolderTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public TargetFolderTextField() {
        init();
    }

    public TargetFolderTextField(int col) {
        super(col);
        init();
    }

    private void init() {
        // Users cannot type here, so the text changes through code, and each change still reaches
        // check via the document listener.
        setEditable(false);
        getDocument().addDocumentListener(new TargetFolderDocumentListener());
    }

    private class TargetFolderDocumentListener implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent arg0) {
            check();
        }

        @Override
        public void insertUpdate(DocumentEvent arg0) {
            check();
        }

        @Override
        public void removeUpdate(DocumentEvent arg0) {
            check();
        }

    }

    /**
     * Public so callers can recheck without changing the text; an existing path clears the tooltip
     * with null, a missing one shows the localized hint.
     */
    public void check() {
        final boolean exists = new File(getText()).exists();
        setForeground(exists ? new JTextField().getForeground()
                : UIManager.getColor("TextField.error.foreground"));
        setBackground(exists ? new JTextField().getBackground()
                : UIManager.getColor("TextField.error.background"));
        setToolTipText(exists ? null
                : Messages.getString("targetfoldertextfield.notexists.tooltip"));
    }
}
