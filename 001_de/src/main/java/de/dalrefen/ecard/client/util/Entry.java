package de.dalrefen.ecard.client.util;

/**
 * Ein Wert aus der Windows-Registry (siehe {@link Reg}): REG_SZ/REG_EXPAND_SZ als String, REG_DWORD/REG_QWORD als
 * Long, sonst der Text der Ausgabe.
 */
public class Entry {

	public final String name;
	public final String type;
	public final Object value;

	public Entry(String name, String type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + " (" + type + ") = " + value;
	}
}
