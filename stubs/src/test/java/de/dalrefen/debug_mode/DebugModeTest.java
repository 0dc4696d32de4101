package de.dalrefen.debug_mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugModeTest {

	@Test
	void protocolWritesFromTheLevelUpUntilSwitchedOff(@TempDir Path dir) throws Exception {
		File file = dir.resolve("protocol/app.log").toFile();
		Logger log = LogManager.getLogger("de.dalrefen.test");
		DebugMode mode = DebugMode.getInstance();

		mode.setDebugLevelAndLogFile(DebugLevel.valueOf(DebugLevel.info.toString()), file);
		log.info("line at info");
		log.debug("line at debug");
		assertEquals(file, mode.getLogFile());
		mode.setDebugLevelAndLogFile(DebugLevel.none, file);
		log.error("line after switching off");

		String text = Files.readString(file.toPath());
		assertTrue(text.contains("INFO  [main] de.dalrefen.test - line at info"), text);
		assertFalse(text.contains("line at debug"), text);
		assertFalse(text.contains("line after switching off"), text);
		assertNull(mode.getLogFile());
	}
}
