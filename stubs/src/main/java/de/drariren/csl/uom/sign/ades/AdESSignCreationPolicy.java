// Stand-in for the maker's signature library (no registry serves it): AdES creation levels.
package de.drariren.csl.uom.sign.ades;

public enum AdESSignCreationPolicy {
    /** ETSI EN baseline B-B */
    AdES_EN_B_B
}
