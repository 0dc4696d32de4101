// Stand-in for the maker's signature library: decides by the "no proxy for" patterns whether a host goes through the proxy.
package de.drariren.csl.transport.proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Patterns are host names, case-insensitive, where '*' stands for any characters (e.g. *.example.org, 10.*). */
public class ProxyExceptionsResolver {

	private final List<Pattern> exceptions = new ArrayList<>();

	public void addProxyExceptions(List<String> patterns) {
		for (String p : patterns) {
			String s = p.trim().toLowerCase(Locale.ROOT);
			if (!s.isEmpty()) {
				exceptions.add(Pattern.compile(("\\Q" + s + "\\E").replace("*", "\\E.*\\Q")));
			}
		}
	}

	/** True unless the host matches one of the patterns. */
	public boolean isProxyRequired(String host) {
		String h = host == null ? "" : host.toLowerCase(Locale.ROOT);
		return exceptions.stream().noneMatch(p -> p.matcher(h).matches());
	}
}
