// Stand-in for the maker's signature library (no registry serves it): common part of the document kinds.
package de.drariren.csl.uom.impl;

import de.drariren.csl.uom.Document;

public abstract class AbstractDocument implements Document {
    private final String id;
    private final String name;
    private final String mimeType;

    protected AbstractDocument(String id, String name, String mimeType) {
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }
}
