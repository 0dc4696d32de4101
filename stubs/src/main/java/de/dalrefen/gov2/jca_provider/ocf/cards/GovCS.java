// Stand-in for the maker's card service: one virtual card (a PKCS#12 file, see CardTerminalManager)
// with its reader, its keys, one PIN (the file's password) and the PIN's retry counter. The PIN is
// asked in a Swing dialog, or taken from the setting virtualcard.pin for runs without a person.
package de.dalrefen.gov2.jca_provider.ocf.cards;

import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.ocf.CardTerminalManager;
import de.dalrefen.gov2.jca_provider.ocf.NotYetInitializedException;
import de.dalrefen.gov2.jca_provider.ocf.OCFCertificateInfo;
import de.dalrefen.gov2.jca_provider.ocf.RetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.ocf.model.Card;
import de.dalrefen.gov2.jca_provider.ocf.model.CardKey;
import de.dalrefen.gov2.jca_provider.ocf.model.Terminal;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import opencard.core.terminal.CardTerminal;

public class GovCS {

	public static final int MAX_RETRIES = 3;

	/** Outcome of a PIN check. */
	public enum PinResult {
		OK, WRONG, CANCELLED, EXPIRED
	}

	private final CardTerminal cardTerminal;
	private final char[] pin;
	private final long modified;
	private final Map<String, OCFPrivateKey> keys = new LinkedHashMap<>();
	private final Card card;
	private volatile int retries = MAX_RETRIES;
	private boolean inTransaction;
	private boolean verified;

	/** A card with every key entry of the PKCS#12 store p12 (opened with pin), as alias "reader#entry". */
	public GovCS(CardTerminal cardTerminal, KeyStore p12, char[] pin, long modified) throws GeneralSecurityException {
		this.cardTerminal = cardTerminal;
		this.pin = pin.clone();
		this.modified = modified;
		List<CardKey> cardKeys = new ArrayList<>();
		for (String entry : Collections.list(p12.aliases())) {
			Certificate[] chain = p12.getCertificateChain(entry);
			if (!p12.isKeyEntry(entry) || chain == null) {
				continue;
			}
			OCFCertificateInfo info = new OCFCertificateInfo(Arrays.copyOf(chain, chain.length, X509Certificate[].class));
			keys.put(cardTerminal.getName() + "#" + entry, new OCFPrivateKey(this, (PrivateKey) p12.getKey(entry, pin), info));
			cardKeys.add(new CardKey(info));
		}
		card = new Card(new Terminal(cardTerminal), this, cardKeys);
	}

	/** Alias to key, in the order of the file. */
	public Map<String, OCFPrivateKey> getKeys() {
		return Collections.unmodifiableMap(keys);
	}

	/** Last change of the file the card was read from. */
	public long getModified() {
		return modified;
	}

	public Card getCardObject() {
		return card;
	}

	public CardTerminal getCardTerminal() {
		return cardTerminal;
	}

	/** Remaining PIN tries; the card has one PIN for all its keys. */
	public int getRetryCount(OCFCertificateInfo key) throws RetryCounterExpiredException, NotYetInitializedException {
		if (retries == 0) {
			throw new RetryCounterExpiredException("PIN gesperrt: " + cardTerminal.getName());
		}
		return retries;
	}

	/** The virtual reader has no pin pad: the PIN is always typed (dialog or setting). */
	public void setKeyboardAllowed(boolean allowed) {
	}

	/** Starts a transaction unless one runs; within it the PIN is asked only once. */
	public synchronized boolean beginTransaction() {
		if (inTransaction) {
			return false;
		}
		inTransaction = true;
		verified = false;
		return true;
	}

	public synchronized void endTransaction(boolean started) {
		if (started) {
			inTransaction = false;
			verified = false;
		}
	}

	/**
	 * Asks the PIN and checks it. A wrong PIN counts the retry counter down, a right one resets it; at 0
	 * the PIN is blocked and not asked any more.
	 */
	public synchronized PinResult verifyPin() {
		if (inTransaction && verified) {
			return PinResult.OK;
		}
		if (retries == 0) {
			return PinResult.EXPIRED;
		}
		char[] entered = askPin();
		if (entered == null) {
			return PinResult.CANCELLED;
		}
		if (!Arrays.equals(entered, pin)) {
			retries--;
			return PinResult.WRONG;
		}
		retries = MAX_RETRIES;
		verified = true;
		return PinResult.OK;
	}

	/** The PIN, or null when cancelled: from the setting (empty: cancelled), else from a dialog. */
	private char[] askPin() {
		CardTerminalManager manager = CardTerminalManager.getInstance(null, null, null);
		String preset = manager.getSetting(CardTerminalManager.PIN);
		if (preset != null) {
			return preset.isEmpty() ? null : preset.toCharArray();
		}
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		char[][] result = new char[1][];
		Runnable ask = () -> {
			JPasswordField field = new JPasswordField(20);
			JOptionPane pane = new JOptionPane(new Object[] { "Bitte geben Sie die PIN der Karte im Kartenleser \""
					+ cardTerminal.getName() + "\" ein (noch " + retries + " Versuche):", field },
					JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
				private static final long serialVersionUID = 1L;

				@Override
				public void selectInitialValue() {
					field.requestFocusInWindow();
				}
			};
			JDialog dialog = pane.createDialog(manager.getOwnerWindow(), "PIN-Eingabe");
			dialog.setAlwaysOnTop(true);
			dialog.setVisible(true);
			dialog.dispose();
			if (Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
				result[0] = field.getPassword();
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				ask.run();
			} else {
				SwingUtilities.invokeAndWait(ask);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
		return result[0];
	}
}
