package de.dalrefen.ecard.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Regeln, auf denen das Laden der Konfiguration und der Lizenzen beruht.
 */
class XMLPropertiesTest {

	private static XMLProperties load(boolean skipRoot, String xml) throws IOException {
		XMLProperties props = new XMLProperties(skipRoot);
		props.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return props;
	}

	@Nested
	class Load {

		@Test
		void valueOnNodeWithChildrenIsKeptAndPureParentsGiveNoEntry() throws IOException {
			XMLProperties props = load(true, "<root><process><verify>enable<options>hide"
					+ "<onlineverify>disable</onlineverify></options></verify></process><general><menu/></general></root>");
			assertEquals(Map.of("process/verify", "enable", "process/verify/options", "hide",
					"process/verify/options/onlineverify", "disable", "general/menu", ""), props);
		}

		@Test
		void documentElementIsFirstSegmentUnlessSkipped() throws IOException {
			String xml = "<root><proxy><host>h</host></proxy></root>";
			assertEquals(Map.of("root/proxy/host", "h"), load(false, xml));
			assertEquals(Map.of("proxy/host", "h"), load(true, xml));
		}

		@Test
		void malformedXmlKeepsParserMessage() {
			IOException empty = assertThrows(IOException.class, () -> load(false, ""));
			assertTrue(empty.getMessage().startsWith("Premature end of file."), empty.getMessage());
			IOException broken = assertThrows(IOException.class, () -> load(false, "<root><a></root>"));
			assertEquals(broken.getCause().getMessage(), broken.getMessage());
		}

		@Test
		void doctypeAndExternalEntitiesAreRefused() {
			assertThrows(IOException.class, () -> load(true, "<!DOCTYPE root [<!ENTITY x SYSTEM \"file:///etc/passwd\">]>"
					+ "<root><a>&x;</a></root>"));
		}
	}

	@Nested
	class Nodes {

		private final XMLProperties props = new XMLProperties();

		Nodes() {
			props.setProperty("a/b", "own");
			props.setProperty("a/b/c", "1");
			props.setProperty("a/bc/d", "2");
		}

		@Test
		void getPropertiesForNodeMatchesWholeSegments() {
			assertEquals(Map.of("c", "1"), props.getPropertiesForNode("a/b"));
			assertEquals(3, props.size());
		}

		@Test
		void extractPropertiesForNodeRemovesOnlyThatNode() {
			assertEquals(Map.of("c", "1"), props.extractPropertiesForNode("a/b"));
			assertEquals(Map.of("a/b", "own", "a/bc/d", "2"), props);
		}

		@Test
		void addAllMergesUnderNode() {
			XMLProperties more = new XMLProperties();
			more.setProperty("c", "new");
			more.setProperty("e", "3");
			props.addAll("a/b", more);
			assertEquals(Map.of("a/b", "own", "a/b/c", "new", "a/b/e", "3", "a/bc/d", "2"), props);
		}
	}

	@Nested
	class Store {

		@Test
		void storeThenLoadGivesSameEntries(@TempDir Path dir) throws IOException {
			XMLProperties props = new XMLProperties();
			props.setProperty("Version", "10.9.1");
			props.setProperty("process/verify", "enable");
			props.setProperty("process/verify/options", " a & <b> \r\n c ");
			props.setProperty("process/sign/keyprovider/_0/softwareKP", "");
			props.setProperty("user.language", "de");
			File file = dir.resolve("config.xml").toFile();
			props.storeToXML(file);
			XMLProperties loaded = new XMLProperties(true);
			loaded.loadFromXML(java.nio.file.Files.newInputStream(file.toPath()));
			assertEquals(props, loaded);
		}

		@Test
		void keyThatIsNoXmlNameIsRefused(@TempDir Path dir) {
			XMLProperties props = new XMLProperties();
			props.setProperty("a/1b", "x");
			File file = dir.resolve("config.xml").toFile();
			assertThrows(IOException.class, () -> props.storeToXML(file));
			assertFalse(file.length() > 0);
		}
	}
}
