/*
 * Starts the desktop Signer once for the whole class through SignerMainStarter.main and then
 * drives its main window the way a user would. The static frame comes from the Document singleton
 * after start. click finds the one menu item bound to an action and queues a click on the event
 * thread, and await then polls until the window it opens shows. all walks component trees
 * recursively so that dialogs can be searched by type or name. Teardown disposes the frame and
 * clears the error handler that the start installed.
 */
package de.dalrefen.ecard.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.GUIClientStarter;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.AboutDialog;
import de.dalrefen.ecard.client.gui.dialog.LicenceKeyDialog;
import de.dalrefen.ecard.client.gui.view.component.NavigationPanel;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.webservice.client.SignerInstanceClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The desktop start as the README gives it ("-normal -helpPath ../doc", run from target) and the jobs
 * the main window offers without a licence: its menus, Info, the licence key dialog, Help.
 */
class SignerMainStarterTest {

	/**
	 * Shared by every test; set once in start and disposed in close.
	 */
	private static GUIClientStarter frame;

	@BeforeAll
	static void start() throws Exception {
		SignerMainStarter.main(new String[] { "-normal", "-helpPath", "../doc" });
		frame = Document.getInstance().getFrame();
		// await ends on any non-null value other than FALSE, so a Boolean true from isShowing
		// stops the polling.
		await(() -> frame.isShowing());
		// The start rebuilds menus and actions once more later on the event thread (font size from
		// the config); the tests begin after that.
		SwingUtilities.invokeAndWait(() -> {
		});
		// An empty invokeAndWait returns only after all events queued before it. A task queued
		// while the first batch runs is therefore run before this second empty task.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	@AfterAll
	static void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
		// The next Signer in this JVM sets its own error handler again.
		Document.getInstance().setErrorHandler(null);
	}

	@Test
	void startOpensTheProcessChooserWithOnePanelPerProcess() throws Exception {
		JMenuBar menuBar = frame.getJMenuBar();
		// The main window starts with four menus.
		assertEquals(4, menuBar.getMenuCount());
		List<NavigationPanel> panels = all(frame.getContentPane(), NavigationPanel.class);
		Set<String> processes = Document.getInstance().getProcessFactory().getProcesses().stream()
				.map(p -> p.getProcessName().getDisplayName()).collect(Collectors.toSet());
		assertEquals(4, processes.size());
		// The filter drops unnamed panels. The named ones must carry exactly the display names of
		// the four processes.
		assertEquals(processes, panels.stream().map(Component::getName).filter(n -> n != null).collect(Collectors.toSet()));
		// At the start the process chooser's navigation is shown, not the steps of a process.
		List<NavigationPanel> shown = panels.stream().filter(Component::isShowing).collect(Collectors.toList());
		// The only panel showing at the start is the chooser's own, which has no name, and no
		// process is active yet.
		assertEquals(1, shown.size());
		assertNull(shown.get(0).getName());
		assertNull(frame.getClientView().getProcessChooseView().getActiveProcess());
	}

	@Test
	void infoShowsTheVersion() throws Exception {
		click(Document.getInstance().getActionFactory().getInfoAction());
		AboutDialog about = await(() -> window(AboutDialog.class));
		// Passes if any label in the About dialog shows exactly the component version from Config.
		assertTrue(all(about, JLabel.class).stream().anyMatch(l -> Config.getComponentVersion().equals(l.getText())));
		SwingUtilities.invokeAndWait(about::dispose);
	}

	@Test
	void licenceKeyDialogRefusesAMalformedKey() throws Exception {
		Preferences node = Preferences.userRoot().node("de/dalrefen/drariren_signer");
		String before = node.get("licence", null);
		click(Document.getInstance().getActionFactory().getLicenceDialogAction());
		LicenceKeyDialog dialog = await(() -> window(LicenceKeyDialog.class));
		// Every text area of the dialog gets the key text, and this happens on the event thread.
		SwingUtilities.invokeAndWait(() -> all(dialog, JTextArea.class).forEach(t -> t.setText("AB")));
		// The OK button is found by its component name rather than by its label.
		AbstractButton ok = all(dialog, AbstractButton.class).stream()
				.filter(b -> "dialog.licencekey.action.ok".equals(b.getName())).findFirst().get();
		// invokeLater keeps the test thread free. The refusal opens a modal dialog, which would
		// block a synchronous click until it closes.
		SwingUtilities.invokeLater(ok::doClick);
		// The refusal is looked for among the showing JDialogs owned by the licence dialog.
		JDialog refused = await(() -> all(dialog.getOwnedWindows(), JDialog.class).stream().filter(Window::isShowing)
				.findFirst().orElse(null));
		JOptionPane pane = all(refused, JOptionPane.class).get(0);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		// The cast assumes the option pane's message is a JLabel; any other message type fails
		// here with a ClassCastException.
		assertEquals(Messages.getString("dialog.licencekey.illegal_licence"), ((JLabel) pane.getMessage()).getText());
		SwingUtilities.invokeAndWait(refused::dispose);
		// After the refusal the licence dialog stays open, so the user can correct the key.
		assertTrue(dialog.isShowing());
		assertEquals(before, node.get("licence", null));
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void helpOpensThePageOfTheHelpFolder() throws Exception {
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Files modified up to one second before the click still count, so a coarse file timestamp
		// does not hide the new help page.
		long since = System.currentTimeMillis() - 1000;
		click(Document.getInstance().getActionFactory().getHelpAction());
		// Polls the temp folder for a file with the help-page prefix that was written after the
		// click.
		File page = await(() -> Arrays.stream(tmp.listFiles((d, n) -> n.startsWith("DataBoreumHelp")))
				.filter(f -> f.lastModified() >= since).findFirst().orElse(null));
		String redirect = Files.readString(page.toPath());
		// The regex keeps the file: URL after "URL=" and stops before a quote or '#', which also
		// drops any anchor; (?s) lets . span line breaks. normalize resolves the "..", so a page
		// pointing to file:/x/target/../doc/helpset_de/index.htm#a gives
		// /x/doc/helpset_de/index.htm.
		File target = new File(URI.create(redirect.replaceAll("(?s).*URL=(file:[^'#]*).*", "$1")).normalize());
		assertTrue(target.getPath().endsWith("doc/helpset_de/index.htm"), redirect);
		assertTrue(target.isFile(), redirect);
	}

	@Test
	void versionAndHelpSwitchesPrintAndStopStartsNothing() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The three switches must make run return 0. Its output is captured by swapping
			// System.out, and the finally block restores it even if the assertion fails.
			assertEquals(0, SignerInstanceClient.run(new String[] { "-version", "-help", "-stop" }));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Versionsnummer : 10.7.0"));
		assertTrue(printed.toString().contains("ReturnCodes"));
		// Exactly one main window still shows, so the switches opened no second one.
		assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof GUIClientStarter && w.isShowing()).count());
	}

	/** Chooses the menu item of the action, as a person does; the dialog it opens is modal. */
	private static void click(Action action) throws Exception {
		// The list is filled on the event thread and read afterwards; invokeAndWait orders the
		// two.
		List<JMenuItem> items = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = frame.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				// Menu items are children of each menu's popup, not of the JMenu, so the popup is
				// searched. A JMenu is itself a JMenuItem, so submenus are excluded to keep only
				// leaf items.
				all(bar.getMenu(i).getPopupMenu(), JMenuItem.class).stream()
						.filter(item -> item.getAction() == action && !(item instanceof JMenu)).forEach(items::add);
			}
		});
		// The action must sit on exactly one enabled item; otherwise the click would be ambiguous
		// or would do nothing.
		assertEquals(1, items.size());
		assertTrue(items.get(0).isEnabled());
		SwingUtilities.invokeLater(items.get(0)::doClick);
	}

	private static <W extends Window> W window(Class<W> type) {
		// Returns null while no matching window shows, which makes await keep polling.
		return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast)
				.findFirst().orElse(null);
	}

	private static <T> List<T> all(Component root, Class<T> type) {
		return all(new Component[] { root }, type);
	}

	/**
	 * Depth-first search that includes the roots themselves. Parents are listed before their
	 * children.
	 */
	private static <T> List<T> all(Component[] roots, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : roots) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all(((Container) c).getComponents(), type));
			}
		}
		return found;
	}

	private static <T> T await(Callable<T> condition) throws Exception {
		// Gives up after 30 seconds, checking every 100 ms.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T value = condition.call();
			// null and Boolean.FALSE both mean "not yet"; any other value is returned as the
			// result.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
