/*
 * Reads and keeps, at construction time, what the UI needs about one key store alias: its X.509
 * certificate, whether it is a key entry, the name of the card terminal holding it and the retry
 * counter reported by the card service. The negative constants mark why no counter could be read.
 * Equality and hashing use the alias name alone, so models for the same alias are treated as one
 * entry in sets and lists.
 */
package de.dalrefen.ecard.client.model.keyprovider.mcard;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.ocf.NotYetInitializedException;
import de.dalrefen.gov2.jca_provider.ocf.RetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AliasModel {

    private static final Logger LOG = LogManager.getLogger(AliasModel.class);

    /**
     * Negative sentinels stored in retrycounter in place of a count: card not initialised, counter
     * expired, or no value read.
     */
    public static final int NOTINITIALIZED = -1;
    public static final int RETRYCOUTNEREXPIRED = -2;
    public static final int NOTAVAILABLE = -3;

    private String alias;
    private Certificate cert;
    private boolean isKey;
    private int retrycounter = NOTAVAILABLE;
    private String terminalName;

    public AliasModel(final String alias, KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateEncodingException, ParseException {
        super();
        this.alias = alias;
        cert = Certificate.forX509(keyStore.getCertificate(this.alias));
        isKey = keyStore.isKeyEntry(this.alias);
        final OCFPrivateKey privateKey = (OCFPrivateKey) keyStore.getKey(this.alias, null);
        retrycounter = NOTAVAILABLE;
        // With no private key the terminal name stays null and the counter stays NOTAVAILABLE.
        if (privateKey != null) {
            try {
                final GovCS cs = privateKey.getCardService();
                terminalName = cs.getCardTerminal().getName();
                retrycounter = cs.getRetryCount(privateKey.getOCFCertificatInfo());
            } catch (final RetryCounterExpiredException ex) {
                retrycounter = RETRYCOUTNEREXPIRED;
            } catch (final NotYetInitializedException ex) {
                retrycounter = NOTINITIALIZED;
            } catch (final Exception ex) {
                LOG.info("", ex);
            }
        }
    }

    public Certificate getCertificate() {
        return cert;
    }

    public String getDisplayName() {
        if (cert == null) {
            return "";
        }
        String serialNumber = cert.getSerialNumber().getValueAsString();
        // Long serials are cut to 30 characters plus "..."; a 40-digit serial shows as its first
        // 30 digits followed by "...", 33 characters in all.
        if (serialNumber.length() > 30) {
            serialNumber = serialNumber.substring(0, 30) + "...";
        }
        return cert.getSubjectCommonName() + " (" + serialNumber + ")";
    }

    public String getName() {
        return alias;
    }

    /**
     * @return the terminalName
     */
    public String getCardTerminalName() {
        return terminalName;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the alias name, so certificate and terminal
        // play no part.
        return alias.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof AliasModel)) {
            return false;
        } else {
            return getName().equals(((AliasModel)o).getName());
        }
    }

    /**
     * @return the retrycounter
     */
    public int getRetryCounter() {
        return retrycounter;
    }

    /**
     * @return the isKey
     */
    public boolean isKeyEntry() {
        return isKey;
    }

    @Override
    public String toString() {
        return getDisplayName() + " -> " + getCardTerminalName();
    }

}
