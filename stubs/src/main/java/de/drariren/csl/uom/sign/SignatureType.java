// Stand-in for the maker's signature library (no registry serves it): where the signature goes relative to the content.
package de.drariren.csl.uom.sign;

public enum SignatureType {
    /** content inside the signature */
    ENVELOPED,
    /** signature apart from the content */
    DETACHED
}
