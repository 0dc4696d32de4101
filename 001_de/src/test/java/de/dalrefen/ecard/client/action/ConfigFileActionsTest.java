/*
 * Drives the configuration menu actions against the shared Config and Document singletons, then
 * checks what they write to disk and what they load back. A once-per-class setup creates the
 * config folder, merges provider settings into the system properties and installs a process-choice
 * view, so the actions have somewhere to show processes. Teardown removes that view, suppresses
 * dialogs and switches the protocol off before storing, so later test classes start quietly.
 * Before each test the protocol folder is pointed at that test's temp directory. While an action
 * runs, a Person answers its choosers and dialogs and records their titles for the assertions.
 */
package de.dalrefen.ecard.client.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.decrypt.model.formular.process.impl.DecryptFormular;
import de.dalrefen.ecard.client.gui.DynamicView;
import de.dalrefen.ecard.client.gui.NavigationView;
import de.dalrefen.ecard.client.gui.ProcessChooseView;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** Save, export, import and reset of the configuration through their menu actions, with the main window's view. */
@ExtendWith(ProcessTestSupport.class)
class ConfigFileActionsTest {

	/**
	 * One frame serves as parent for every action's dialogs; it is never shown and is disposed
	 * once all tests have run.
	 */
	private static final JFrame FRAME = new JFrame();

	@TempDir
	Path dir;

	@BeforeAll
	static void configFolderAndProviders() throws Exception {
		// Creates the config file's folder up front, so that saving does not fail on a machine
		// where the folder does not exist yet.
		Config.getInstance().getConfigFile().getParentFile().mkdirs();
		// the provider settings the start copies into the system properties, which the navigation reads
		try (InputStream in = ConfigFileActionsTest.class.getResourceAsStream("/resources/provider.properties")) {
			// Properties.load merges into the existing system properties; it does not replace
			// them.
			System.getProperties().load(in);
		}
		// the main window's process choice, which the actions show the processes in
		SwingUtilities.invokeAndWait(() -> Document.getInstance().getProcessFactory()
				.setProcessChooseView(new ProcessChooseView(new NavigationView(), new DynamicView() {
				})));
	}

	@AfterAll
	static void restore() {
		// Drops the installed view from the shared factory so that no later test class finds this
		// class's GUI objects.
		Document.getInstance().getProcessFactory().setProcessChooseView(null);
		Config.getInstance().addSuppressedRedundantDialog("all");
		Config.getInstance().setProtocolLevel(DebugLevel.none);
		Config.getInstance().initDebugMode();
		Config.getInstance().storeDefault(false);
		FRAME.dispose();
	}

	@BeforeEach
	void protocolIntoTemp() {
		// Any protocol file written during a test lands in that test's own temp folder, which
		// JUnit removes afterwards.
		Config.getInstance().setProtocolFile(dir.toString());
	}

	/**
	 * Tests change settings on this factory-held instance, then read them back after an import or
	 * reset to see whether the file was applied.
	 */
	private static DecryptProcess decrypt() {
		return (DecryptProcess) Document.getInstance().getProcessFactory().getProcess(DecryptProcess.PROCESS_NAME);
	}

	/**
	 * Parses a configuration XML so that assertions can look up values by slash-separated paths
	 * such as process/decrypt/deleteSource.
	 */
	private static XMLProperties read(File file) throws Exception {
		XMLProperties props = new XMLProperties(true);
		try (InputStream in = new FileInputStream(file)) {
			props.loadFromXML(in);
		}
		return props;
	}

	@Test
	void savedSettingsExportedThenImportedComeBack() throws Exception {
		// deleteSource=true and level info are set before saving and exporting, then flipped to
		// false and none, so only the import can bring them back.
		decrypt().getConfig().useDeleteSource(true);
		Config.getInstance().setProtocolLevel(DebugLevel.info);
		new SaveConfigFileAction(FRAME).exportConfigFile();
		assertEquals("true", read(Config.getInstance().getConfigFile()).getProperty("process/decrypt/deleteSource"));

		try (Person person = new Person()) {
			// The chooser is given a name without an extension, yet the export is read from
			// export.xml, so the action adds the extension itself.
			person.file = dir.resolve("export").toFile();
			// on the event thread, as the menu runs it: its file chooser is built there
			SwingUtilities.invokeAndWait(new ExportConfigFileAction(FRAME)::exportConfigFile);
			File exported = dir.resolve("export.xml").toFile();
			assertEquals("info", read(exported).getProperty("protocol/level"));

			decrypt().getConfig().useDeleteSource(false);
			Config.getInstance().setProtocolLevel(DebugLevel.none);
			// The same Person stays active, so the next file chooser (the import's) is answered
			// with the exported file.
			person.file = exported;
			new ImportConfigFileAction(FRAME).importFile();
			// Only the last title is checked, because the ready dialog is the final dialog the
			// import shows.
			assertEquals(Messages.getString("dialog.import.ready.title"), person.titles.get(person.titles.size() - 1));
		}
		assertTrue(decrypt().getConfig().useDeleteSource());
		assertEquals(DebugLevel.info, Config.getInstance().getProtocolLevel());
	}

	@Test
	void fileThatIsNoConfigurationIsRefused() throws Exception {
		// well-formed, with process settings, but no protocol node: Config.checkConfigFile says no
		File other = Files.writeString(dir.resolve("other.xml"),
				"<root><process><decrypt><deleteSource>true</deleteSource></decrypt></process></root>").toFile();
		decrypt().getConfig().useDeleteSource(false);
		try (Person person = new Person()) {
			person.file = other;
			new ImportConfigFileAction(FRAME).importFile();
			assertTrue(person.titles.contains(Messages.getString("dialog.error.import.xml.title")), person.titles.toString());
		}
		// deleteSource is still false, so a refused file changes no setting.
		assertFalse(decrypt().getConfig().useDeleteSource());
	}

	@Test
	void resetTakesTheDeliveredFile() throws Exception {
		// The reset reads its init file from the working directory, so the delivered copy from the
		// sibling client module is placed there and deleted again in finally.
		Path delivered = Path.of(System.getProperty("basedir", ".."), "..", "002_client", "boreum.xml");
		File initFile = new File("boreum.xml");
		Files.copy(delivered, initFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		decrypt().getConfig().useDeleteSource(true);
		Config.getInstance().setProtocolLevel(DebugLevel.info);
		try (Person person = new Person()) {
			new ResetConfigFileAction(FRAME).resetFile();
			assertTrue(person.titles.contains(Messages.getString("dialog.reset.ready.title")), person.titles.toString());
		} finally {
			Files.delete(initFile.toPath());
		}
		// Both values now come from the delivered file, overriding the true and info set before
		// the reset.
		assertFalse(decrypt().getConfig().useDeleteSource());
		assertEquals(DebugLevel.none, Config.getInstance().getProtocolLevel());
		// the delivered file names no protocol folder: the temp folder's is taken
		assertEquals(new File(System.getProperty("java.io.tmpdir"), "Drariren KG"), new File(Config.getInstance().getProtocolFile()));
		XMLProperties stored = read(Config.getInstance().getConfigFile());
		// Each process property in the delivered file must appear with the same value in the
		// stored configuration; extra stored keys are not checked.
		for (Map.Entry<Object, Object> entry : read(delivered.toFile()).getPropertiesForNode("process").entrySet()) {
			assertEquals(entry.getValue(), stored.getPropertiesForNode("process").get(entry.getKey()), entry.getKey().toString());
		}
	}

	@Test
	void processResetPanelSetsTheFormBack() throws Exception {
		// The process is started so that the factory holds a formular for it, which the reset
		// panel then sets back.
		DecryptProcess process = ProcessTestSupport.start(DecryptProcess.PROCESS_NAME);
		DecryptFormular form = (DecryptFormular) Document.getInstance().getProcessFactory().getProcessesFormular(process);
		form.setTargetFolderType(TargetFolderType.oneSpecial);
		form.extractZipArchiv(true);
		try (Person person = new Person()) {
			// The reset panel's second component is clicked on the event thread; the Person
			// answers any confirmation with its first option.
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) process.getResetConfigPanel().getView().getComponent(1)).doClick());
		}
		// oneSpecial and true were set before the click, so these defaults prove the panel reset
		// the form.
		assertEquals(TargetFolderType.sameAsSourceFolder, form.getTargetFolderType());
		assertFalse(form.extractZipArchiv());
	}
}
