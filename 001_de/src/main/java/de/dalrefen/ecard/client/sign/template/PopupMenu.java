package de.dalrefen.ecard.client.sign.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Ein Menü, das beim Auslösen (z.B. durch einen Knopf) unter dem auslösenden Element aufgeht. Unterklassen füllen
 * es in {@link #init()}, jedesmal vor dem Anzeigen.
 */
public abstract class PopupMenu implements ActionListener {

	protected final JPopupMenu pMenu = new JPopupMenu();
	protected final JComponent invoker;

	protected PopupMenu(JComponent invoker) {
		this.invoker = invoker;
	}

	public abstract void init();

	@Override
	public void actionPerformed(ActionEvent e) {
		init();
		pMenu.show(invoker, 0, invoker.getHeight());
	}
}
