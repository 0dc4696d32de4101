// Stand-in for the hex/string helper of the maker's certificate library (ci): only the members the project calls.
package de.dalrefen.ci;

public final class Hex {

	private Hex() {
	}

	/** Replaces only the first occurrence of placeholder; a null replacement counts as "". */
	public static String replace(String s, String placeholder, String replacement) {
		int i = s == null ? -1 : s.indexOf(placeholder);
		if (i < 0) {
			return s;
		}
		return s.substring(0, i) + (replacement == null ? "" : replacement) + s.substring(i + placeholder.length());
	}

	/** Replaces every character ch with replacement. */
	public static String replaceAll(String s, int ch, String replacement) {
		return s == null ? null : s.replace(String.valueOf((char) ch), replacement);
	}

	/** Parses s[offset, offset+length) as hex digits; malformed input throws StringIndexOutOfBoundsException. */
	public static byte[] parseHexString(String s, int offset, int length) {
		if (length % 2 != 0) {
			throw new StringIndexOutOfBoundsException("odd number of hex digits: " + length);
		}
		byte[] result = new byte[length / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(s.charAt(offset + 2 * i), 16);
			int lo = Character.digit(s.charAt(offset + 2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new StringIndexOutOfBoundsException("no hex digit at " + (offset + 2 * i));
			}
			result[i] = (byte) (hi << 4 | lo);
		}
		return result;
	}

	public static String getComponentName() {
		return "ci (stand-in on BouncyCastle)";
	}

	public static String getComponentVersion() {
		return "1.0";
	}
}
