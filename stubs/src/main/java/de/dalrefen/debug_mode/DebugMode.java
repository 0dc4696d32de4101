// Stand-in for the protocol switch of the maker's debug-mode library: adds a log4j2 file appender (through the
// log4j2 core API, independent of log4j2.xml) that takes every logger's events from the given level up.
package de.dalrefen.debug_mode;

import de.dalrefen.debug_mode.exception.LogFileException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public final class DebugMode {

	private static final DebugMode INSTANCE = new DebugMode();
	private static final Level[] LEVELS = { Level.OFF, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG };

	private File logFile;

	private DebugMode() {
	}

	public static DebugMode getInstance() {
		return INSTANCE;
	}

	/** The file being written, null while the protocol is off. */
	public synchronized File getLogFile() {
		return logFile;
	}

	/**
	 * Goes back to the configured logging first, which drops an earlier protocol appender; then, unless level is
	 * none, appends the events of that level and above to file. Loggers whose level is stricter are widened, while
	 * their own appenders keep the old level.
	 */
	public synchronized void setDebugLevelAndLogFile(DebugLevel level, File file) throws LogFileException {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		ctx.reconfigure();
		logFile = null;
		if (level == DebugLevel.none) {
			return;
		}
		try {
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			Files.write(file.toPath(), new byte[0], StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException | RuntimeException e) {
			throw new LogFileException("cannot write log file " + file, e);
		}
		Level threshold = LEVELS[level.ordinal()];
		Configuration cfg = ctx.getConfiguration();
		FileAppender appender = FileAppender.newBuilder().setName("protocol").withFileName(file.getAbsolutePath())
				.setLayout(PatternLayout.newBuilder().withConfiguration(cfg)
						.withPattern("%d{yyyy-MM-dd HH:mm:ss,SSS} %-5level [%t] %logger - %msg%n").build())
				.setConfiguration(cfg).build();
		appender.start();
		cfg.addAppender(appender);
		Set<LoggerConfig> loggers = new HashSet<>(cfg.getLoggers().values());
		loggers.add(cfg.getRootLogger());
		for (LoggerConfig lc : loggers) {
			Level old = lc.getLevel();
			if (old != null && old.intLevel() < threshold.intLevel()) {
				for (Appender a : new ArrayList<>(lc.getAppenders().values())) {
					lc.removeAppender(a.getName());
					lc.addAppender(a, old, null);
				}
				lc.setLevel(threshold);
			}
			// additive loggers reach the appender through their parents
			if (lc.getParent() == null || !lc.isAdditive()) {
				lc.addAppender(appender, threshold, null);
			}
		}
		ctx.updateLoggers();
		logFile = file;
	}
}
