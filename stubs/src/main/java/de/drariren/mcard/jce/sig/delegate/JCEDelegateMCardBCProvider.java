// Stand-in for the maker's card library (no registry serves it): BouncyCastle as JCA provider, with signatures of
// smart-card keys handed to the card provider.
package de.drariren.mcard.jce.sig.delegate;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Offers every BouncyCastle service; a signature whose private key belongs to the "OCF" provider runs there. */
public class JCEDelegateMCardBCProvider extends Provider {
    private static final long serialVersionUID = 1L;
    private static final String CARD_PROVIDER = "OCF";
    private final transient Provider bc = new BouncyCastleProvider();

    public JCEDelegateMCardBCProvider() {
        super("MCardBC", "1.0", "BouncyCastle with smart-card signatures delegated to the card provider");
    }

    @Override
    public synchronized Service getService(String type, String algorithm) {
        Service s = bc.getService(type, algorithm);
        if (s == null) {
            return null;
        }
        boolean signature = "Signature".equals(type);
        return new Service(this, type, s.getAlgorithm(), s.getClassName(), null, null) {
            @Override
            public Object newInstance(Object parameter) throws java.security.NoSuchAlgorithmException {
                return signature ? new DelegatingSignature(s.getAlgorithm()) : s.newInstance(parameter);
            }

            @Override
            public boolean supportsParameter(Object parameter) {
                return signature || s.supportsParameter(parameter);
            }
        };
    }

    /** Picks BouncyCastle or the card provider when the signature is initialised. */
    private final class DelegatingSignature extends SignatureSpi {
        private final String algorithm;
        private Signature target;
        private AlgorithmParameterSpec params;

        DelegatingSignature(String algorithm) {
            this.algorithm = algorithm;
        }

        private Signature create(Provider p) throws GeneralSecurityException {
            Signature s = Signature.getInstance(algorithm, p);
            if (params != null) {
                s.setParameter(params);
            }
            return s;
        }

        @Override
        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            Provider card = Security.getProvider(CARD_PROVIDER);
            boolean cardKey = card != null && key.getClass().getPackageName().startsWith(card.getClass().getPackageName());
            try {
                if (!cardKey) {
                    try {
                        target = create(bc);
                        target.initSign(key);
                        return;
                    } catch (InvalidKeyException e) {
                        if (card == null) {
                            throw e;
                        }
                    }
                }
                target = create(card);
                target.initSign(key);
            } catch (InvalidKeyException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e.getMessage(), e);
            }
        }

        @Override
        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            try {
                target = create(bc);
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e.getMessage(), e);
            }
            target.initVerify(key);
        }

        @Override
        protected void engineSetParameter(AlgorithmParameterSpec spec) throws java.security.InvalidAlgorithmParameterException {
            params = spec;
            if (target != null) {
                target.setParameter(spec);
            }
        }

        @Override
        protected java.security.AlgorithmParameters engineGetParameters() {
            return target == null ? null : target.getParameters();
        }

        @Override
        protected void engineUpdate(byte b) throws SignatureException {
            target.update(b);
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            target.update(b, off, len);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            return target.sign();
        }

        @Override
        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            return target.verify(sigBytes);
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new InvalidParameterException(param);
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new InvalidParameterException(param);
        }
    }
}
