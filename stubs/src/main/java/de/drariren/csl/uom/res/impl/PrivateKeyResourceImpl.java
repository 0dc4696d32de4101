// Stand-in for the maker's signature library (no registry serves it): a key held in a JCA key store, signing through JCA.
package de.drariren.csl.uom.res.impl;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;
import de.drariren.csl.uom.res.KeyFunction;
import de.drariren.csl.uom.res.PrivateKeyResource;

public class PrivateKeyResourceImpl implements PrivateKeyResource {
    private static final Provider BC = new BouncyCastleProvider();

    private final String name;
    private final PrivateKey key;
    private final String providerName;
    private final List<X509Certificate> chain;

    /** @param providerName JCA provider of the key, null = BouncyCastle */
    protected PrivateKeyResourceImpl(String name, PrivateKey key, String providerName, List<X509Certificate> chain) {
        this.name = name;
        this.key = key;
        this.providerName = providerName;
        this.chain = chain;
    }

    /**
     * Reads an unlocked key store's entry (key read with a null password).
     *
     * @throws IllegalArgumentException if the alias is not a private key
     */
    public static PrivateKeyResourceImpl fromKeyStore(String id, KeyStore keyStore, String alias) throws GeneralSecurityException {
        Key key = keyStore.getKey(alias, null);
        if (!(key instanceof PrivateKey)) {
            throw new IllegalArgumentException("alias is not a private key: " + alias);
        }
        List<X509Certificate> chain = new ArrayList<>();
        Certificate[] certs = keyStore.getCertificateChain(alias);
        for (Certificate c : certs == null ? new Certificate[] { keyStore.getCertificate(alias) } : certs) {
            chain.add((X509Certificate) c);
        }
        return new PrivateKeyResourceImpl(id, (PrivateKey) key, null, chain);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<X509Certificate> getCertificateChain() {
        return chain;
    }

    @Override
    public Map<KeyFunction, List<String>> supportedAlgorithms() {
        String family = "EC".equals(key.getAlgorithm()) ? "ECDSA" : "RSA";
        List<String> algs = new ArrayList<>();
        for (String digest : new String[] { "SHA512", "SHA384", "SHA256" }) {
            algs.add(XMLOIDJCEAlgorithmMapper.getMapper().mapJCEAlgorithmXML(digest + "with" + family));
        }
        return Map.of(KeyFunction.SIGN, algs);
    }

    @Override
    public byte[] sign(String jceAlgorithm, byte[] data) throws CoreException {
        try {
            Signature s = providerName == null ? Signature.getInstance(jceAlgorithm, BC) : Signature.getInstance(jceAlgorithm, providerName);
            s.initSign(key);
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            throw new CoreException("signing with key " + name + " failed", e);
        }
    }
}
