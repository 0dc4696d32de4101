/*
 * Switches the UI font to one fixed size, using a key of "action.font" plus ".menu." or "." plus
 * the lowercase size name. On click, the change is queued with invokeLater and applied later.
 * Nothing happens when the size is already current; otherwise the theme is rebuilt and the current
 * locale is applied again.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.gui.FontSize;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class ChangeFontAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private static final String ACTION_NAME_KEY = "action.font";
	private FontSize fontSize;

	public ChangeFontAction(Component parent, boolean isForMenu, FontSize fontSize) {
		super(ACTION_NAME_KEY + (isForMenu ? ".menu." : ".") + fontSize.name().toLowerCase(), parent);
		this.fontSize = fontSize;
		setKeyAndIcon(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(() -> {
			selectFontSize(fontSize);
		});
	}

	private void selectFontSize(FontSize fontSize) {
		// Comparing first avoids rebuilding the theme and relocalizing when the chosen size is
		// already in use.
		if (!Document.getInstance().getFontSize().equals(fontSize)) {
			Document.getInstance().setFontSize(fontSize);

			GUIUtils.setSignerThemeInUIManager();

			LocaleChanger.getInstance().setLocale(Config.getInstance().getLocale(), true);
		}

	}

}
