/*
 * Lazily created singleton holding one KeyProviderListener per key usage, each built once in the
 * private constructor.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ecard.client.model.KeyUsage;

import java.util.EnumMap;

public class KeyProviderUtils {

	private static KeyProviderUtils instance;

	private EnumMap<KeyUsage, KeyProviderListener> listener = new EnumMap<>(KeyUsage.class);

	private KeyProviderUtils() {
		listener.put(KeyUsage.SIGN, new KeyProviderListener(KeyUsage.SIGN));
		listener.put(KeyUsage.DECRYPT, new KeyProviderListener(KeyUsage.DECRYPT));
		listener.put(KeyUsage.ENCRYPT, new KeyProviderListener(KeyUsage.ENCRYPT));
	}

	public static KeyProviderUtils getInstance() {
		// The instance is created on the first call and reused afterwards, so all callers share
		// the same three listeners.
		if (instance == null) {
			instance = new KeyProviderUtils();
		}
		return instance;
	}

	/**
	 * Liefert den listener, für die geforderte usage.
	 *
	 * @param keyUsage
	 * @return keyProviderListener
	 */
	public KeyProviderListener getKeyProviderListener(KeyUsage keyUsage) {
		// Returns null for any usage other than SIGN, DECRYPT and ENCRYPT.
		return listener.get(keyUsage);
	}

}
