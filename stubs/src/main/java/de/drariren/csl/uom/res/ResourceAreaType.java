// Stand-in for the maker's signature library (no registry serves it): where a resource lives.
package de.drariren.csl.uom.res;

public enum ResourceAreaType {
    LOCAL, REMOTE
}
