// Part of the OCFProvider stand-in: signing with a card key. The data goes to a signature with the
// key of the card's file; at sign() the card's PIN is checked first.
package de.dalrefen.gov2.jca_provider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

final class CardSignature extends SignatureSpi {

	private final String algorithm;
	private OCFPrivateKey key;
	private Signature signature;

	CardSignature(String algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (!(privateKey instanceof OCFPrivateKey)) {
			throw new InvalidKeyException("kein Kartenschlüssel");
		}
		key = (OCFPrivateKey) privateKey;
		try {
			// The provider's services take only card keys, so another provider signs.
			signature = Signature.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidKeyException(e);
		}
		signature.initSign(key.getCardInternalKey());
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		throw new InvalidKeyException("Chipkarten prüfen keine Signaturen");
	}

	@Override
	protected void engineUpdate(byte b) throws SignatureException {
		signature.update(b);
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		signature.update(b, off, len);
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		switch (key.getCardService().verifyPin()) {
		case CANCELLED:
			throw new SignaturePINInputCancelledException("PIN-Eingabe abgebrochen");
		case WRONG:
			throw new SignatureWrongPINException("falsche PIN");
		case EXPIRED:
			throw new SignatureRetryCounterExpiredException("PIN gesperrt (Fehlbedienungszähler abgelaufen)");
		default:
			return signature.sign();
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		throw new SignatureException("Chipkarten prüfen keine Signaturen");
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
