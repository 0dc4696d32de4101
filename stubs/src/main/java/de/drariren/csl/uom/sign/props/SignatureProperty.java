// Stand-in for the maker's signature library (no registry serves it): common type of the signature properties.
package de.drariren.csl.uom.sign.props;

/** Marker of a signed or unsigned signature property. */
public interface SignatureProperty {
}
