package de.dalrefen.ecard.client.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.licence.DynamicLicence;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * Regeln von XMLProperties, auf denen das Laden der Konfiguration (Config) und der Lizenzen (Licence) beruht.
 */
@ExtendWith(ProcessTestSupport.class)
class XMLPropertiesTest {

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void licenceKeepsTheValueOfANodeThatHasChildren() throws IOException {
		DynamicLicence licence = new DynamicLicence();
		licence.load(xml("<root><general><actions>hide<settings>disable</settings></actions></general></root>"));
		assertEquals(LicenceTyp.hide, licence.enableGeneralActions());
		// the child's own value, masked by its parent's
		assertEquals(LicenceTyp.hide_disable, licence.enableGeneralActionsSettings());
	}

	@Test
	void configurationStoredThenLoadedHasTheSameEntries(@TempDir Path dir) throws IOException {
		Config config = Config.getInstance();
		XMLProperties process = config.getProcessProperties();
		process.setProperty("roundtrip/text", " a & <b> \r\n c ");
		process.setProperty("roundtrip/_0/empty", "");
		XMLProperties stored = (XMLProperties) process.clone();
		File file = dir.resolve("config.xml").toFile();
		try {
			config.store(file, false);
			config.setProcessProperties(new XMLProperties(true));
			try (InputStream in = new FileInputStream(file)) {
				config.load(in);
			}
			assertEquals(stored, config.getProcessProperties());

			// a value XML can't hold is refused before the stored file is touched
			byte[] before = Files.readAllBytes(file.toPath());
			config.getProcessProperties().setProperty("roundtrip/control", "\u0001");
			assertThrows(IOException.class, () -> config.store(file, false));
			assertArrayEquals(before, Files.readAllBytes(file.toPath()));

			config.getProcessProperties().setProperty("roundtrip/1b", "no element name");
			File refused = dir.resolve("refused.xml").toFile();
			assertThrows(IOException.class, () -> config.store(refused, false));
			assertFalse(refused.length() > 0);
		} finally {
			config.getProcessProperties().extractPropertiesForNode("roundtrip");
		}
	}

	@Test
	void configurationCheckMatchesWholeNodesAndKeepsTheParsersMessage() throws IOException {
		Config config = Config.getInstance();
		assertTrue(config.checkConfigFile(xml("<root><process><a>1</a></process><protocol><level>none</level></protocol></root>")));
		// "processes" is no "process" node
		assertFalse(config.checkConfigFile(xml("<root><processes><a>1</a></processes><protocol><level>none</level></protocol></root>")));

		IOException empty = assertThrows(IOException.class, () -> config.checkConfigFile(xml("")));
		// Licence.load tells an empty licence by this message
		assertTrue(empty.getMessage().startsWith("Premature end of file."), empty.getMessage());
		IOException broken = assertThrows(IOException.class, () -> config.checkConfigFile(xml("<root><a></root>")));
		assertEquals(broken.getCause().getMessage(), broken.getMessage());
		assertThrows(IOException.class, () -> config.checkConfigFile(xml("<!DOCTYPE root [<!ENTITY x SYSTEM \"file:///etc/passwd\">]>"
				+ "<root><process><a>&x;</a></process><protocol><level>none</level></protocol></root>")));
	}
}
