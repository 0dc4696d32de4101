// Stand-in for the maker's signature library (no registry serves it): the certificate of a key resource.
package de.drariren.csl.uom.res;

import java.security.cert.X509Certificate;

public record CertificateResource(X509Certificate certificate) {
}
