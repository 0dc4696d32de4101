// Stand-in for the maker's signature library (no registry serves it): an existing detached CMS signature.
package de.drariren.csl.cms.sign.doc.impl;

import java.io.InputStream;

import org.bouncycastle.cms.CMSSignedData;

import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.impl.UnparsedDocument;
import de.drariren.csl.uom.util.SimpleDataHandler;

public class CMSDetachedSignedDocumentImpl extends UnparsedDocument {
    private final CMSSignedData signedData;

    /** Reads and closes the handler's stream. */
    public CMSDetachedSignedDocumentImpl(SimpleDataHandler handler) throws CoreException {
        super("signature", "signature", read(handler), handler.getMimeType());
        try {
            signedData = new CMSSignedData(getData());
        } catch (Exception e) {
            throw new CoreException("not a CMS signature", e);
        }
    }

    private static byte[] read(SimpleDataHandler handler) throws CoreException {
        try (InputStream in = handler.getInputStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }

    public CMSSignedData getSignedData() {
        return signedData;
    }
}
