// Stand-in for the maker's signature library (no registry serves it): service SPI (only its IDs are named).
package de.drariren.csl.uom.service;

/** A library service bound to a provider of type T. */
public interface Service<T> {

    /** Only named in lookups; no service is offered. */
    enum ServiceCategoryID {
    }

    enum ServiceID {
    }
}
