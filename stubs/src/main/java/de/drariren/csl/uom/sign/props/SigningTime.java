// Stand-in for the maker's signature library (no registry serves it): asks for the signing time (taken when the signature is made).
package de.drariren.csl.uom.sign.props;

public class SigningTime implements SignatureProperty {
}
