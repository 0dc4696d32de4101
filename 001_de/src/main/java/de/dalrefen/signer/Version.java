/*
 * Holds the release version as string constants, both as a whole and split into major, minor,
 * incremental, qualifier and build-number parts.
 */
package de.dalrefen.signer;

public interface Version {
	
	public static final String VERSION = "10.9.1";
	public static final String MAJOR_VERSION = "10";
	public static final String MINORVERSION_VERSION = "9";
	public static final String INCREMENTALVERSION_VERSION = "1";
	public static final String QUALIFIER_VERSION = "";
	public static final String BUILDNUMBER_VERSION = "0";

}
