package de.dalrefen.ecard.client.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Liest Werte aus der Windows-Registry über "reg query".
 */
public final class Reg {

	private Reg() {
	}

	/**
	 * @param keyPath   z.B. HKEY_CURRENT_USER\Software\...
	 * @param valueName Name des Werts
	 * @return die gefundenen Werte, nie leer
	 * @throws IOException wenn der Wert fehlt, reg scheitert oder das System kein Windows ist
	 */
	public static List<Entry> query(String keyPath, String valueName) throws IOException, InterruptedException {
		if (!System.getProperty("os.name", "").toLowerCase().contains("windows")) {
			throw new IOException("no windows registry on " + System.getProperty("os.name"));
		}
		Process process = new ProcessBuilder("reg", "query", keyPath, "/v", valueName)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		List<Entry> entries = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Zeilen der Form "<Name>    <REG_TYP>    <Daten>"
				String[] parts = line.trim().split("\\s{2,}|\\t", 3);
				if (parts.length < 2 || !parts[1].startsWith("REG_")) {
					continue;
				}
				String data = parts.length > 2 ? parts[2] : "";
				Object value = data;
				if (("REG_DWORD".equals(parts[1]) || "REG_QWORD".equals(parts[1])) && data.startsWith("0x")) {
					value = Long.parseUnsignedLong(data.substring(2), 16);
				}
				entries.add(new Entry(parts[0], parts[1], value));
			}
		}
		int exitCode = process.waitFor();
		if (exitCode != 0 || entries.isEmpty()) {
			throw new IOException("registry value " + keyPath + "\\" + valueName + " not found (exit code " + exitCode + ")");
		}
		return entries;
	}
}
