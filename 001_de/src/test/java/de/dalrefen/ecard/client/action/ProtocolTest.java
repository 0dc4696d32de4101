/*
 * Tests the protocol switched on through Config. Setting a folder and a level and then calling
 * initDebugMode creates a log file in that folder. The file collects log4j lines at or above that
 * level until the level is set back to none and initDebugMode runs again. The mail test triggers
 * SendProtocolAction, waits for the error dialog shown on this desktop, then parses the newest
 * matching .eml file in the system temp folder and checks its attachment. After each test the
 * protocol is switched off again.
 */
package de.dalrefen.ecard.client.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.model.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The protocol switched on through the configuration, and sent by mail. */
@ExtendWith(ProcessTestSupport.class)
class ProtocolTest {

	private static final Logger LOG = LogManager.getLogger(ProtocolTest.class);

	@TempDir
	Path dir;

	@AfterEach
	void off() {
		Config.getInstance().setProtocolLevel(DebugLevel.none);
		Config.getInstance().initDebugMode();
	}

	/** Switches the protocol on at level into the test folder; returns the protocol file. */
	private File protocol(DebugLevel level) throws Exception {
		Config.getInstance().setProtocolFile(dir.toString());
		Config.getInstance().setProtocolLevel(level);
		Config.getInstance().initDebugMode();
		try (Stream<Path> files = Files.list(dir)) {
			// The test's temp folder is empty until initDebugMode runs, so the first listed entry
			// is the new protocol file; orElseThrow fails the test if no file was created.
			return files.findFirst().orElseThrow().toFile();
		}
	}

	@Test
	void protocolHoldsTheLinesOfTheChosenLevelUntilSwitchedOff() throws Exception {
		File file = protocol(DebugLevel.info);
		LOG.info("line at info");
		// debug lies below info, so this line must not reach the file.
		LOG.debug("line at debug");
		// Switching off in the middle of the test shows that later lines, even at error level, are
		// no longer written.
		off();
		LOG.error("line after switching off");

		String text = Files.readString(file.toPath());
		assertTrue(text.contains("line at info"), text);
		assertFalse(text.contains("line at debug"), text);
		assertFalse(text.contains("line after switching off"), text);
	}

	@Test
	void sendProtocolWritesAMailWithTheProtocolAttached() throws Exception {
		protocol(DebugLevel.info);
		LOG.info("line for the mail");
		// One second is subtracted so that a mail file stamped within the same second still passes
		// the lastModified filter on file systems with coarse timestamps.
		long start = System.currentTimeMillis() - 1000;
		try (Person person = new Person()) {
			new SendProtocolAction(null, true).actionPerformed(null);
			// this desktop has no mail program: the error the code shows
			for (int i = 0; i < 100 && !person.titles.contains("Mail Error"); i++) {
				Thread.sleep(100);
			}
			assertTrue(person.titles.contains("Mail Error"), person.titles.toString());
		}
		File eml;
		try (Stream<Path> files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
			// Of the .eml files named mail… and modified since start, the newest is taken, so
			// older mails left in the temp folder are ignored.
			eml = files.map(Path::toFile).filter(f -> f.getName().startsWith("mail") && f.getName().endsWith(".eml"))
					.filter(f -> f.lastModified() >= start).max(Comparator.comparingLong(File::lastModified)).orElseThrow();
		}
		try (InputStream in = new FileInputStream(eml)) {
			Multipart parts = (Multipart) new MimeMessage(null, in).getContent();
			// The last body part is expected to be the attachment, with the message text in front
			// of it.
			Part attachment = parts.getBodyPart(parts.getCount() - 1);
			assertEquals("protokoll.log", attachment.getFileName());
			try (InputStream content = attachment.getInputStream()) {
				assertTrue(new String(content.readAllBytes(), StandardCharsets.UTF_8).contains("line for the mail"));
			}
		}
	}
}
