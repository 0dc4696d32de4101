// Stand-in for the protocol level of the maker's debug-mode library.
package de.dalrefen.debug_mode;

public enum DebugLevel {
	none, error, warning, info, debug
}
