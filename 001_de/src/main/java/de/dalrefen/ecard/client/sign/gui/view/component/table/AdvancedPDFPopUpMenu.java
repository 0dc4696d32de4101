/*
 * Popup menu with a single item that opens AdvancedPDFDialog for one file within the given
 * process. The item's text and mnemonic come from message keys built from the process name. The
 * same character also serves as an Alt accelerator.
 */
package de.dalrefen.ecard.client.sign.gui.view.component.table;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf.AdvancedPDFDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class AdvancedPDFPopUpMenu extends JPopupMenu {

    private static final long serialVersionUID = 1L;
    private final JMenuItem pdfMenuItem;

    public AdvancedPDFPopUpMenu(final File file, final ProcessName processName) {
	// The key embeds processName's string form between "view.step." and ".selectfiles.popup.item".
	pdfMenuItem = new JMenuItem(Messages.getString("view.step." + processName + ".selectfiles.popup.item"));
	// Only the first character of the message is used, so that message must not be empty.
	char mnemonic = Messages.getString("view.step." + processName + ".selectfiles.popup.mnemonic").charAt(0);
	pdfMenuItem.setMnemonic(mnemonic);
	// The dialog opens when the item is activated, and only if the file exists at that moment.
	pdfMenuItem.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (e == null) {
		    return;
		}
		if (file == null) {
		    return;
		}
		if (!file.exists()) {
		    return;
		}
		// The dialog is created without keeping a reference.
		new AdvancedPDFDialog(processName, file);
	    }
	});
	setAAccelerator(pdfMenuItem, mnemonic);
	add(pdfMenuItem);
    }

    private void setAAccelerator(JMenuItem ms, char keyChar) {
	// The char widens to int, so this resolves to the keyCode overload, and the character's code
	// is paired with the Alt modifier.
	KeyStroke ks = KeyStroke.getKeyStroke(keyChar, InputEvent.ALT_MASK);
	ms.setAccelerator(ks);
    }

}
