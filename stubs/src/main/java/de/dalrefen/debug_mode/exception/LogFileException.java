// Stand-in for the log file error of the maker's debug-mode library.
package de.dalrefen.debug_mode.exception;

public class LogFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
