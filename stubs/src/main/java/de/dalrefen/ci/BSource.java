// Stand-in for the byte source of the maker's certificate library (ci): the bytes a certificate is parsed from.
package de.dalrefen.ci;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class BSource {

	private final byte[] data;

	public BSource(byte[] data) {
		this.data = data;
	}

	public BSource(File f) throws IOException {
		this(Files.readAllBytes(f.toPath()));
	}

	public BSource(InputStream in) throws IOException {
		this(in.readAllBytes());
	}

	public byte[] getBytes() {
		return data;
	}
}
