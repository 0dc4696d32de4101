// Stand-in for the maker's signature library (no registry serves it): a stream with its MIME type.
package de.drariren.csl.uom.util;

import java.io.InputStream;

public class SimpleDataHandler {
    private final InputStream in;
    private final String mimeType;

    public SimpleDataHandler(InputStream in, String mimeType) {
        this.in = in;
        this.mimeType = mimeType;
    }

    public InputStream getInputStream() {
        return in;
    }

    public String getMimeType() {
        return mimeType;
    }
}
