// Stand-in for the maker's card terminal manager: the virtual readers behind every "OCF" key store.
// The setting virtualcard.readers (system property, or the properties handed to the key store) lists
// the readers as "reader name|PKCS#12 file|PIN", separated by ';'; each key of a present file is a
// card key in that reader. No setting, no reader. The setting and the files are read again on each
// key store load and every 2 s; alias events go out on an own thread, shortly after the change. A
// dropped card still answers for its keys until its removal event has gone out.
package de.dalrefen.gov2.jca_provider.ocf;

import de.dalrefen.gov2.jca_provider.OCFKeyStoreListener;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.ocf.cards.GovCS;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import opencard.core.terminal.CardTerminal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CardTerminalManager {

	public static final String READERS = "virtualcard.readers";
	/** PIN typed at every PIN prompt, for runs without a person; empty: the prompt is cancelled. */
	public static final String PIN = "virtualcard.pin";

	private static final Logger LOG = LogManager.getLogger(CardTerminalManager.class);
	/** Events wait a little, so that a key store being loaded is ready when its listener asks it. */
	private static final long EVENT_DELAY_MS = 100;
	private static CardTerminalManager instance;

	private final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "virtual-card-events");
		thread.setDaemon(true);
		return thread;
	});
	private final CopyOnWriteArrayList<OCFKeyStoreListener> listeners = new CopyOnWriteArrayList<>();
	/** Setting entry to its card; entries whose file is missing or unreadable have none. */
	private Map<String, GovCS> cards = new LinkedHashMap<>();
	/** Cards dropped by a refresh whose removal event has not gone out yet. */
	private final List<GovCS> leaving = new CopyOnWriteArrayList<>();
	/** Entries whose file could not be read, with the file's time then, so each failure is logged once. */
	private final Map<String, Long> unreadable = new HashMap<>();
	private Properties properties;
	private Window ownerWindow;

	private CardTerminalManager() {
		events.scheduleWithFixedDelay(() -> {
			try {
				refresh(false);
			} catch (RuntimeException e) {
				LOG.warn("virtual readers", e);
			}
		}, 2, 2, TimeUnit.SECONDS);
	}

	/** The one manager; non-null arguments replace the settings and the owner of PIN dialogs. */
	public static synchronized CardTerminalManager getInstance(Properties properties, Window ownerWindow,
			EventListener progressListener) {
		if (instance == null) {
			instance = new CardTerminalManager();
		}
		if (properties != null) {
			instance.properties = properties;
		}
		if (ownerWindow != null) {
			instance.ownerWindow = ownerWindow;
		}
		return instance;
	}

	public String getSetting(String name) {
		return (properties != null ? properties : System.getProperties()).getProperty(name);
	}

	public Window getOwnerWindow() {
		return ownerWindow;
	}

	public void addListener(OCFKeyStoreListener listener) {
		listeners.addIfAbsent(listener);
	}

	/**
	 * Reads the setting and the files again: cards gone or changed are reported removed, new ones added;
	 * with replay every present card is reported added again.
	 */
	public synchronized void refresh(boolean replay) {
		Map<String, GovCS> now = new LinkedHashMap<>();
		String setting = getSetting(READERS);
		for (String entry : setting == null ? new String[0] : setting.split(";")) {
			String[] field = entry.split("\\|", 3);
			if (field.length < 3) {
				continue;
			}
			File file = new File(field[1].trim());
			GovCS card = cards.get(entry);
			if (card == null || card.getModified() != file.lastModified()) {
				card = open(entry, field[0].trim(), file, field[2].trim().toCharArray());
			}
			if (card != null) {
				now.put(entry, card);
			}
		}
		for (Map.Entry<String, GovCS> old : cards.entrySet()) {
			if (now.get(old.getKey()) != old.getValue()) {
				leaving.add(old.getValue());
				fireGovCSRemoved(old.getValue());
			}
		}
		for (Map.Entry<String, GovCS> card : now.entrySet()) {
			if (replay || cards.get(card.getKey()) != card.getValue()) {
				fireGovCSAdded(card.getValue());
			}
		}
		cards = now;
	}

	private GovCS open(String entry, String reader, File file, char[] pin) {
		if (!file.isFile() || Long.valueOf(file.lastModified()).equals(unreadable.get(entry))) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			KeyStore p12 = KeyStore.getInstance("PKCS12");
			p12.load(in, pin);
			unreadable.remove(entry);
			return new GovCS(new CardTerminal(reader) {
			}, p12, pin, file.lastModified());
		} catch (IOException | GeneralSecurityException e) {
			LOG.warn("Virtuelle Karte {} nicht lesbar: {}", file, e.toString());
			unreadable.put(entry, file.lastModified());
			return null;
		}
	}

	public synchronized List<String> aliases() {
		List<String> result = new ArrayList<>();
		cards.values().forEach(card -> result.addAll(card.getKeys().keySet()));
		return result;
	}

	public synchronized OCFPrivateKey getKey(String alias) {
		List<GovCS> answering = new ArrayList<>(cards.values());
		answering.addAll(leaving);
		for (GovCS card : answering) {
			OCFPrivateKey key = card.getKeys().get(alias);
			if (key != null) {
				return key;
			}
		}
		return null;
	}

	public void fireGovCSAdded(GovCS card) {
		fire(card, true);
	}

	public void fireGovCSRemoved(GovCS card) {
		fire(card, false);
	}

	private void fire(GovCS card, boolean added) {
		List<String> aliases = new ArrayList<>(card.getKeys().keySet());
		events.schedule(() -> {
			for (String alias : aliases) {
				for (OCFKeyStoreListener listener : listeners) {
					try {
						if (added) {
							listener.aliasAdded(alias);
						} else {
							listener.aliasRemoved(alias);
						}
					} catch (RuntimeException e) {
						LOG.warn("alias event " + alias, e);
					}
				}
			}
			if (!added) {
				leaving.remove(card);
			}
		}, EVENT_DELAY_MS, TimeUnit.MILLISECONDS);
	}
}
