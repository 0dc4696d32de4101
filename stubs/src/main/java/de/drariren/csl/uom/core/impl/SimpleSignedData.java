// Stand-in for the maker's signature library (no registry serves it): a signature and, if detached, its content.
package de.drariren.csl.uom.core.impl;

import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.SignedData;

public class SimpleSignedData implements SignedData {
    private final Document content;
    private final Document signature;

    public SimpleSignedData(Document signature) {
        this(null, signature);
    }

    public SimpleSignedData(Document content, Document signature) {
        this.content = content;
        this.signature = signature;
    }

    @Override
    public Document getSignature() {
        return signature;
    }

    @Override
    public Document getContent() {
        return content;
    }
}
