// Stand-in for the maker's signature library (no registry serves it): a document held as raw bytes.
package de.drariren.csl.uom.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class UnparsedDocument extends AbstractDocument {
    private final byte[] data;

    public UnparsedDocument(String id, String name, byte[] data, String mimeType) {
        super(id, name, mimeType);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }
}
