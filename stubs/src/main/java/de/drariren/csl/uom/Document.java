// Stand-in for the maker's signature library (no registry serves it): a named byte source.
package de.drariren.csl.uom;

import java.io.IOException;
import java.io.InputStream;

public interface Document {
    String getId();

    String getName();

    String getMimeType();

    InputStream getInputStream() throws IOException;
}
