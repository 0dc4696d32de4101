// Stand-in for the maker's signature library (no registry serves it): common type of the library's answers.
package de.drariren.csl.uom;

/** Marker of a library answer carrying a T. */
public interface Response<T> {
}
