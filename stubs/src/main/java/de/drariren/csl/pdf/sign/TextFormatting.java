// Stand-in for the maker's signature library (no registry serves it): alignment of the text lines of a visible PDF signature.
package de.drariren.csl.pdf.sign;

public enum TextFormatting {
    left, center, right
}
