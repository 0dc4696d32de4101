// Stand-in for the maker's signature library (no registry serves it): temp files of the plugins under one folder.
package de.drariren.csl.uom.util;

import java.io.File;
import java.io.IOException;

public class TempDataManagerImpl {
    private final File tempFolder;

    public TempDataManagerImpl(File tempFolder) {
        this.tempFolder = tempFolder;
    }

    /** Creates an empty temp file in the folder; it is removed at JVM exit. */
    public File createTempFile(String prefix, String suffix) throws IOException {
        tempFolder.mkdirs();
        File f = File.createTempFile(prefix, suffix, tempFolder);
        f.deleteOnExit();
        return f;
    }
}
