/*
 * Shows a three-option error dialog unless the user has suppressed it, and reports through its
 * boolean result whether the third option was chosen. The config singleton is read before display
 * and may be written afterwards, and the shared JOptionPane root frame is resized from the parent
 * before the dialog opens.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Config;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Diese Klasse stellt den Dialog dar, der bei Fehlern anzeigt, dass es einen 
 * Redundanten Bedienfehler gab.
 *
 */
public class RedundantErrorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Returns false at once when the dialog is suppressed, so callers cannot tell that case from
     * closing the window or picking the first option. Synchronized on the class, so only one
     * thread at a time runs it.
     */
    public static synchronized boolean showDialog(Component parent, String message, String title) {
        if (Config.getInstance().isSuppressed("error.while_processing")) {
            return false;
        }
        Object[] options = new Object[3];
        // Option labels come from message keys ending in 0, 1 and 2; their order fixes which index
        // suppresses the dialog and which one returns true below.
        for (int i = 0; i < 3; i++) {
            options[i] = Messages.getString("dialog.error.while_processing.option" + i);
        }

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc_message = new GridBagConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                new Insets(3, 3, 3, 3), 0, 0);
        AccessibleJLabel lab = new AccessibleJLabel(message);
        
        lab.setFocusable(true);
                
        panel.add(lab, gbc_message);
        
        // ändere die Größe des JOptionPane. 
        Frame rootF = JOptionPane.getRootFrame();
        // Sizes derive from the parent's minimum size, falling back to its current size, so parent
        // must not be null here.
        Dimension prefSize = parent.getMinimumSize() == null ? parent.getSize() : parent.getMinimumSize(); 
        rootF.setMinimumSize(GUIUtils.createRelativeToParent(prefSize, 0.5, 0.2));
        rootF.setSize(GUIUtils.createRelativeToParent(prefSize, 0.9, 0.3));
        rootF.setMaximumSize(parent.getSize());
        
        int choice = JOptionPane.showOptionDialog(parent, panel, title, 
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, 
                null, options, options[0]);
        // showOptionDialog returns -1 when the window is closed, which neither suppresses the
        // dialog nor returns true.
        if (choice == 1) {
            // suppress forever
            Config.getInstance().addSuppressedRedundantDialog("error.while_processing");
        }

        return choice == 2;
    }
}
