package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

/**
 * The person at the screen while an action runs: picks {@link #file} in a file chooser, takes the first option
 * of a message or question and closes an error dialog; remembers the titles of the dialogs shown (another
 * person may answer them first).
 */
final class Person implements AutoCloseable {

	final List<String> titles = new CopyOnWriteArrayList<>();
	volatile File file;
	private final Timer timer = new Timer(100, e -> answer());
	private final AWTEventListener shown = e -> {
		if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
			titles.add(((Dialog) e.getSource()).getTitle());
		}
	};

	Person() {
		Toolkit.getDefaultToolkit().addAWTEventListener(shown, AWTEvent.WINDOW_EVENT_MASK);
		timer.start();
	}

	private void answer() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				JDialog dialog = (JDialog) window;
				JFileChooser chooser = find(dialog, JFileChooser.class, null);
				AbstractButton first = find(dialog, AbstractButton.class, "0");
				if (chooser != null && file != null) {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				} else if (first != null) {
					first.doClick();
				} else if (dialog instanceof ErrorDialog) {
					dialog.dispose();
				}
			}
		}
	}

	private static <T> T find(Container in, Class<T> type, String name) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
				return type.cast(c);
			}
			T inner = c instanceof Container ? find((Container) c, type, name) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Override
	public void close() {
		timer.stop();
		Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
	}
}
