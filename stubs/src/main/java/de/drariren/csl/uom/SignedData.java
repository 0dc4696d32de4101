// Stand-in for the maker's signature library (no registry serves it): a signature with its (optional) content.
package de.drariren.csl.uom;

public interface SignedData {
    Document getSignature();

    /** @return the signed content of a detached signature, else null */
    Document getContent();
}
