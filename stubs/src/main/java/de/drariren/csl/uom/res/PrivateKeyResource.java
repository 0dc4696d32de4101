// Stand-in for the maker's signature library (no registry serves it): a signing key (software, card or remote).
package de.drariren.csl.uom.res;

import java.util.List;
import java.util.Map;

import java.security.cert.X509Certificate;

import de.drariren.csl.uom.CoreException;

public interface PrivateKeyResource {
    String getName();

    /** @return the first certificate of the chain (null certificate if the chain is empty) */
    default CertificateResource getCertificate() {
        List<X509Certificate> chain = getCertificateChain();
        return new CertificateResource(chain.isEmpty() ? null : chain.get(0));
    }

    /** @return algorithm identifiers (JCA names, XML URIs or OIDs) per key function */
    Map<KeyFunction, List<String>> supportedAlgorithms();

    /** @return the signer certificate first, then its issuers as far as known */
    List<X509Certificate> getCertificateChain();

    /**
     * Signs the data the JCA way (ECDSA values DER encoded).
     *
     * @param jceAlgorithm JCA signature name, e.g. SHA256withRSA
     * @throws CoreException with the original failure (e.g. a card's PIN exception) as cause
     */
    byte[] sign(String jceAlgorithm, byte[] data) throws CoreException;
}
