// Stand-in for the maker's signature library (no registry serves it): where the image sits beside the text of a visible PDF signature.
package de.drariren.csl.pdf.sign;

public enum VisibleSignatureLayout {
    IMAGE_LEFT, IMAGE_RIGHT, IMAGE_TOP, IMAGE_BOTTOM
}
