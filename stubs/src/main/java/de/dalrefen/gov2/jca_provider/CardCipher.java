// Part of the OCFProvider stand-in: RSA decryption with a card key. The input is collected; at
// doFinal the card's PIN is checked, then a cipher with the key of the card's file decrypts. The
// card only decrypts: BouncyCastle's CMS recipient inits UNWRAP_MODE first, gets unwrap's
// UnsupportedOperationException and falls back to DECRYPT_MODE on the same cipher, where PIN failures
// come as BadPaddingExceptions it wraps into OperatorExceptions.
package de.dalrefen.gov2.jca_provider;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;

final class CardCipher extends CipherSpi {

	private final ByteArrayOutputStream input = new ByteArrayOutputStream();
	private String mode = "ECB";
	private String padding = "PKCS1Padding";
	private OCFPrivateKey key;
	private AlgorithmParameterSpec spec;

	@Override
	protected void engineSetMode(String mode) {
		this.mode = mode;
	}

	@Override
	protected void engineSetPadding(String padding) {
		this.padding = padding;
	}

	@Override
	protected int engineGetBlockSize() {
		return 0;
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		return input.size() + inputLen;
	}

	@Override
	protected byte[] engineGetIV() {
		return null;
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (!(key instanceof OCFPrivateKey)) {
			throw new InvalidKeyException("kein Kartenschlüssel");
		}
		if (opmode != Cipher.DECRYPT_MODE && opmode != Cipher.UNWRAP_MODE) {
			throw new InvalidKeyException("Chipkarten entschlüsseln nur");
		}
		this.key = (OCFPrivateKey) key;
		spec = params;
		input.reset();
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			engineInit(opmode, key, params == null ? null : params.getParameterSpec(OAEPParameterSpec.class), random);
		} catch (InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e);
		}
	}

	@Override
	protected byte[] engineUpdate(byte[] in, int off, int len) {
		input.write(in, off, len);
		return new byte[0];
	}

	@Override
	protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) {
		input.write(in, off, len);
		return 0;
	}

	@Override
	protected byte[] engineDoFinal(byte[] in, int off, int len) throws IllegalBlockSizeException, BadPaddingException {
		if (in != null) {
			input.write(in, off, len);
		}
		byte[] data = input.toByteArray();
		input.reset();
		switch (key.getCardService().verifyPin()) {
		case CANCELLED:
			throw new CipherPINInputCancelledException("PIN-Eingabe abgebrochen");
		case WRONG:
			throw new CipherWrongPINException("falsche PIN");
		case EXPIRED:
			throw new CipherRetryCounterExpiredException("PIN gesperrt (Fehlbedienungszähler abgelaufen)");
		default:
			try {
				Cipher cipher = Cipher.getInstance("RSA/" + mode + "/" + padding);
				cipher.init(Cipher.DECRYPT_MODE, key.getCardInternalKey(), spec);
				return cipher.doFinal(data);
			} catch (IllegalBlockSizeException | BadPaddingException e) {
				throw e;
			} catch (GeneralSecurityException e) {
				throw new ProviderException(e);
			}
		}
	}

	@Override
	protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		byte[] result = engineDoFinal(in, off, len);
		if (out.length - outOff < result.length) {
			throw new ShortBufferException();
		}
		System.arraycopy(result, 0, out, outOff, result.length);
		return result.length;
	}
}
