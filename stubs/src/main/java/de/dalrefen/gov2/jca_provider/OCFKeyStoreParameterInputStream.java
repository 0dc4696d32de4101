// Stand-in for the maker's load parameter of the "OCF" key store: an empty stream handed to
// KeyStore.load that carries the listener for alias events, the settings and the owner of PIN dialogs.
package de.dalrefen.gov2.jca_provider;

import java.awt.Window;
import java.io.InputStream;
import java.util.EventListener;
import java.util.Properties;

public class OCFKeyStoreParameterInputStream extends InputStream {

	OCFKeyStoreListener listener;
	Properties properties;
	Window ownerWindow;

	public void setOCFKeyStoreListener(OCFKeyStoreListener listener) {
		this.listener = listener;
	}

	public OCFKeyStoreListener getOCFKeyStoreListener() {
		return listener;
	}

	/** Settings read instead of the system properties (see CardTerminalManager); null: system properties. */
	public void setOCFProperties(Properties properties) {
		this.properties = properties;
	}

	/** Owner of the PIN dialogs. */
	public void setOwnerWindow(Window ownerWindow) {
		this.ownerWindow = ownerWindow;
	}

	/** Reading a virtual card takes no time, so there is no progress to report to the listener. */
	public void setProgressSessionListener(EventListener listener) {
	}

	@Override
	public int read() {
		return -1;
	}
}
