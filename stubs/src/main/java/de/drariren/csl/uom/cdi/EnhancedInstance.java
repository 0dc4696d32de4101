// Stand-in for the maker's signature library (no registry serves it): iterable of looked-up instances.
package de.drariren.csl.uom.cdi;

public interface EnhancedInstance<T> extends Iterable<T> {
}
