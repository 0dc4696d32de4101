// Stand-in for the distinguished name type of the maker's certificate library (ci): a value object compared in
// canonical X.500 form, so "CN=a, O=b" equals "cn=A,o=B".
package de.dalrefen.ci.asn1.x509;

import javax.security.auth.x500.X500Principal;

public class Name {

	private final String canonical;

	/** dn in RFC 2253 / RFC 1779 text form. */
	public Name(String dn) {
		this(new X500Principal(dn.trim()));
	}

	Name(X500Principal principal) {
		this.canonical = principal.getName(X500Principal.CANONICAL);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Name && ((Name) o).canonical.equals(canonical);
	}

	@Override
	public int hashCode() {
		return canonical.hashCode();
	}

	@Override
	public String toString() {
		return canonical;
	}
}
