// Stand-in for the maker's signature library (no registry serves it): what a key may be used for.
package de.drariren.csl.uom.res;

public enum KeyFunction {
    SIGN, AUTHENTICATE
}
