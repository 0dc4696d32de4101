// Stand-in for the maker's signature library (no registry serves it): a document read once from an open stream.
package de.drariren.csl.uom.docs;

import java.io.InputStream;

import de.drariren.csl.uom.impl.AbstractDocument;

/** The caller owns and closes the stream; plugins consume it inside sign(). */
public class StreamDocument extends AbstractDocument {
    private final InputStream in;

    public StreamDocument(String id, String name, InputStream in, String mimeType) {
        super(id, name, mimeType);
        this.in = in;
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }
}
