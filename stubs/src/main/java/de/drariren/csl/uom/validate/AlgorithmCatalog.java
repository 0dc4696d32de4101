// Stand-in for the maker's signature library (no registry serves it): names of the algorithm catalogues.
package de.drariren.csl.uom.validate;

public enum AlgorithmCatalog {
    SOGIS_PLUS, SOGIS_ETSI
}
