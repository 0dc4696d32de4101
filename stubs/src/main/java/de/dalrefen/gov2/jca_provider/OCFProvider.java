// Stand-in for the maker's card provider "OCF": the key store "OCF" of the virtual cards (see
// ocf.CardTerminalManager) and Signature/Cipher services that take only card keys (OCFPrivateKey),
// check the card's PIN and then sign or decrypt with the key of the card's PKCS#12 file.
// The constructor only registers the services.
package de.dalrefen.gov2.jca_provider;

import de.dalrefen.gov2.jca_provider.ocf.CardTerminalManager;

import java.security.Provider;
import java.util.Map;
import java.util.function.Supplier;

public class OCFProvider extends Provider {

	private static final long serialVersionUID = 1L;
	private static final String VERSION = "1.0";

	public OCFProvider() {
		super("OCF", VERSION, "Virtuelle Chipkarten aus PKCS#12-Dateien");
		putService(new CardService(this, "KeyStore", "OCF", OCFKeyStore::new, null));
		Map<String, String> cardKeys = Map.of("SupportedKeyClasses", OCFPrivateKey.class.getName());
		for (String digest : new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" }) {
			for (String keyType : new String[] { "RSA", "ECDSA" }) {
				String name = digest + "with" + keyType;
				putService(new CardService(this, "Signature", name, () -> new CardSignature(name), cardKeys));
			}
		}
		putService(new CardService(this, "Cipher", "RSA", CardCipher::new, cardKeys));
	}

	public String getComponentName() {
		return "Virtuelle Chipkarte";
	}

	public String getComponentVersion() {
		return VERSION;
	}

	public static String getVersionString() {
		return VERSION;
	}

	public static final class Settings {

		private static final Settings INSTANCE = new Settings();

		public static Settings getInstance() {
			return INSTANCE;
		}

		/** Where the cards come from: the virtual readers of the setting, no card service factory. */
		public String getCardServiceFactory() {
			return "virtuelle Kartenleser aus " + CardTerminalManager.READERS;
		}
	}

	private static final class CardService extends Service {

		private final Supplier<Object> factory;

		CardService(Provider provider, String type, String algorithm, Supplier<Object> factory, Map<String, String> attributes) {
			super(provider, type, algorithm, CardService.class.getName(), null, attributes);
			this.factory = factory;
		}

		@Override
		public Object newInstance(Object constructorParameter) {
			return factory.get();
		}
	}
}
