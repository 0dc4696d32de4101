/*
 * Drives the real ConfigDialog on the Swing event thread and finds its widgets by walking the
 * component tree, matching them by type, resource text, label or action class. The save test
 * changes a setting in the general, subsequent-process, decrypt and network tabs, clicks Save,
 * reloads Config from its file with Config.init and checks that each value came back. The abort
 * test types network values, clicks Cancel and checks that the file bytes and the in-memory proxy
 * host are unchanged. Config and Document are shared singletons, so restore puts logging, proxy,
 * subsequent processes and the decrypt delete option back and stores that default.
 */
package de.dalrefen.ecard.client.gui.dialog.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.JDICSubsequentProcess;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.drariren.csl.server.ProxyServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration dialog as the menu opens it: a setting changed in each kind of tab, then Save or Abort. The
 * process tabs are set editable first (the tests start behind the licence check).
 */
@ExtendWith(ProcessTestSupport.class)
class ConfigDialogTest {

	/**
	 * Chosen as the protocol folder in the save test and expected back as the stored protocol
	 * file.
	 */
	@TempDir
	Path dir;

	/**
	 * The one owner frame for every dialog of the class; restore disposes it.
	 */
	private static final JFrame FRAME = new JFrame();

	@BeforeAll
	static void frameAndConfigFolder() {
		FRAME.setMinimumSize(new Dimension(900, 700));
		// Creates the configuration folder so that storing the configuration file can write into
		// it.
		Config.getInstance().getConfigFile().getParentFile().mkdirs();
		// Only the decrypt process is switched on here; its tab is the only process tab whose
		// widgets the tests touch.
		decrypt().getConfigComponents().forEach(c -> c.setLicenceTyp(LicenceTyp.enable));
	}

	@AfterAll
	static void restore() {
		Config config = Config.getInstance();
		config.setProtocolLevel(DebugLevel.none);
		config.initDebugMode();
		config.setProxyServer(new ProxyServer());
		// Clears the subsequent process of every job, including the OPEN entry the save test
		// assigns to encrypt.
		Document.getInstance().getProcessFactory().getProcesses().forEach(p -> p.setSubsequentProcessUID(null));
		decrypt().getConfig().useDeleteSource(false);
		// Pushes the reset process properties into Config and writes the file, so the disk no
		// longer holds the test's values.
		config.setProcessProperties(Document.getInstance().getProcessFactory().getProperties());
		config.storeDefault(false);
		FRAME.dispose();
	}

	@Test
	void saveWritesEveryTabToTheConfigurationFile() throws Exception {
		ConfigDialog dialog = open();
		// One-slot array so the lambda on the event thread can hand the chosen entry back to the
		// test thread.
		JDICSubsequentProcess[] open = new JDICSubsequentProcess[1];
		// All widget changes and the Save click run on the event thread, and invokeAndWait returns
		// only after they have run.
		SwingUtilities.invokeAndWait(() -> {
			// general tab: protocol on, into the chosen folder
			find(dialog, JCheckBox.class, b -> b.getText().equals(text("config.dialog.logging.checkbox.label"))).setSelected(true);
			// The folder field is told apart from the other text fields only by the simple name of
			// its class, compared as a string.
			find(dialog, JTextField.class, f -> f.getClass().getSimpleName().equals("TargetFileTextField")).setText(dir.toString());
			// subsequent processes tab: after encrypting, open the files
			JComboBox<?> encrypt = find(dialog, JComboBox.class, c -> c.getItemCount() > 0
					&& text("config.dialog.subsequentprocess2.encrypt.label.text").equals(labelOf(dialog, c)));
			// Checks every entry and selects the JDIC one whose function is OPEN; if several
			// match, the last one wins.
			for (int i = 0; i < encrypt.getItemCount(); i++) {
				if (encrypt.getItemAt(i) instanceof JDICSubsequentProcess
						&& ((JDICSubsequentProcess) encrypt.getItemAt(i)).getJDICFunction() == JDICSubsequentProcess.JDICFunction.OPEN) {
					open[0] = (JDICSubsequentProcess) encrypt.getItemAt(i);
					encrypt.setSelectedIndex(i);
				}
			}
			// decrypt tab: delete the sources
			find(decrypt().getConfigComponents().get(0).getView(), JCheckBox.class, b -> true).setSelected(true);
			// network tab
			dialog.pNetwork.setProxyHost("localhost");
			dialog.pNetwork.setProxyPort("3128");
			// Found by its action class rather than its text, so the lookup does not depend on the
			// language of the messages.
			find(dialog, AbstractButton.class, b -> b.getAction() instanceof ConfigDialog.SaveAction).doClick();
		});
		// Queued behind the save handling, so the check runs once the dialog has been disposed.
		SwingUtilities.invokeAndWait(() -> assertFalse(dialog.isDisplayable()));
		// Reloads from the file, so every following assertion checks what was written, not what is
		// still in memory.
		Config.init(null, Config.BOREUM_XML);
		Config config = Config.getInstance();
		config.addSuppressedRedundantDialog("all");
		// The ticked logging box is stored as the debug level.
		assertEquals(DebugLevel.debug, config.getProtocolLevel());
		assertEquals(dir.toString(), config.getProtocolFile());
		assertEquals("localhost", config.getProxyServer().getProxyHost());
		// The decrypt delete-source option is stored under decrypt/deleteSource as the string
		// true.
		assertEquals("true", config.getProcessProperties().getProperty("decrypt/deleteSource"));
		// The encrypt job's subsequent process is stored by unique id and resolved back through
		// getSubsequentProcess.
		String uid = config.getProcessProperties().getProperty("encrypt/subsequent_process_uid");
		SubsequentProcess loaded = config.getSubsequentProcess(uid);
		assertEquals(open[0].getUniqueId(), uid);
		assertEquals(JDICSubsequentProcess.JDICFunction.OPEN, ((JDICSubsequentProcess) loaded).getJDICFunction());
	}

	@Test
	void abortLeavesTheConfigurationFile() throws Exception {
		// Writes the current configuration first, so there is a known file to compare byte by
		// byte.
		Config.getInstance().storeDefault(false);
		byte[] before = Files.readAllBytes(Config.getInstance().getConfigFile().toPath());
		ConfigDialog dialog = open();
		SwingUtilities.invokeAndWait(() -> {
			dialog.pNetwork.setProxyHost("abort.example");
			dialog.pNetwork.setProxyPort("8080");
			find(dialog, AbstractButton.class, b -> b.getAction() instanceof ConfigDialog.CancelAction).doClick();
		});
		assertFalse(dialog.isDisplayable());
		assertArrayEquals(before, Files.readAllBytes(Config.getInstance().getConfigFile().toPath()));
		// The typed host must not have reached the in-memory proxy settings either.
		assertFalse("abort.example".equals(Config.getInstance().getProxyServer().getProxyHost()));
	}

	private static DecryptProcess decrypt() {
		return (DecryptProcess) Document.getInstance().getProcessFactory().getProcess(DecryptProcess.PROCESS_NAME);
	}

	private static ConfigDialog open() throws Exception {
		ConfigDialog[] dialog = new ConfigDialog[1];
		// Built on the event thread and shown with invokeLater, so setVisible does not hold the
		// test thread; the loop then polls every 50 ms until the dialog is on screen.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ConfigDialog(FRAME));
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		while (!dialog[0].isShowing()) {
			Thread.sleep(50);
		}
		return dialog[0];
	}

	private static String text(String key) {
		return de.dalrefen.ecard.client.Messages.getString(key);
	}

	/** The text of the label that names c. */
	private static String labelOf(Container in, Component c) {
		List<Component> all = new ArrayList<>();
		collect(in, all);
		// Returns the text of the first label whose labelFor is c, or null when no label points at
		// it.
		return all.stream().filter(l -> l instanceof JLabel && ((JLabel) l).getLabelFor() == c).map(l -> ((JLabel) l).getText())
				.findFirst().orElse(null);
	}

	/**
	 * Returns the first match in the pre-order of collect; throws AssertionError so that a missing
	 * widget fails the test with its type name.
	 */
	private static <T> T find(Container in, Class<T> type, Predicate<T> test) {
		List<Component> all = new ArrayList<>();
		collect(in, all);
		for (Component c : all) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " found");
	}

	/**
	 * Pre-order walk: each container is added before its children, so find meets outer components
	 * first.
	 */
	private static void collect(Container in, List<Component> into) {
		for (Component c : in.getComponents()) {
			into.add(c);
			if (c instanceof Container) {
				collect((Container) c, into);
			}
		}
	}
}
