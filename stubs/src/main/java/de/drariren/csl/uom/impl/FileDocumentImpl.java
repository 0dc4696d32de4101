// Stand-in for the maker's signature library (no registry serves it): a document backed by a file.
package de.drariren.csl.uom.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDocumentImpl extends AbstractDocument {
    private final File file;

    /** @param name label of the document (a name or an id), never a path */
    public FileDocumentImpl(File file, String name) {
        super(name, name, "application/octet-stream");
        this.file = file;
    }

    /** @return a new stream on every call */
    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
