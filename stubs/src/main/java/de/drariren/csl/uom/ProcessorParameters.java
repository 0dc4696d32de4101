// Stand-in for the maker's signature library (no registry serves it): parameters of a request processor lookup.
package de.drariren.csl.uom;

public interface ProcessorParameters {
}
