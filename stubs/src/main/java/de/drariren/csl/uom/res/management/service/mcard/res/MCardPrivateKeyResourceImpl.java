// Stand-in for the maker's signature library (no registry serves it): a smart-card key that signs through the card's JCA provider.
package de.drariren.csl.uom.res.management.service.mcard.res;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import de.drariren.csl.uom.res.ResourceAreaType;
import de.drariren.csl.uom.res.impl.PrivateKeyResourceImpl;

/** PIN dialogs and PIN exceptions come from the card provider; they stay in the cause chain. */
public class MCardPrivateKeyResourceImpl extends PrivateKeyResourceImpl {
    public MCardPrivateKeyResourceImpl(String alias, PrivateKey key, String jceProviderName, X509Certificate certificate,
            ResourceAreaType area) {
        super(alias, key, jceProviderName, certificate == null ? List.of() : List.of(certificate));
    }
}
