package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.model.keyprovider.KeyProviderEntry;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Can be added to a button group. In that case, if the button itself has been
 * pressed, it shows itself activated until one of the others has been pressed.
 * In this case it shows itself automatically deactivated.
 */
public class IFDCurvedToggleIconButton extends CurvedToggleIconButton {
	
	private static final Logger LOG = LogManager.getLogger(IFDCurvedToggleIconButton.class);

	private static final long serialVersionUID = 1L;

	private String ifdTag;

	// Key provider entry represented by this button
	private transient KeyProviderEntry entry;

	public IFDCurvedToggleIconButton(String buttonKey, String text, KeyProviderEntry entry, String ifdTag) {
		// Delegates with a null alias.
		super(buttonKey, text);
		this.entry = entry;
		this.ifdTag = ifdTag;
		LOG.trace("Init Speicherort : {}", text);
		if (text != null) {
			getAccessibleContext().setAccessibleName(text);
		}
	}

	public KeyProviderEntry getKeyProviderEntry() {
		return entry;
	}

	public String getIfdTag() {
		return ifdTag;
	}

	/**
	 * Requires a non-null entry; the entry is transient, so it is null after deserialization.
	 */
	public boolean isKeySourceCard() {
		LOG.debug("key source : {}", entry.getKeyProviderType());
		return KeyProviderSource.CARD.equals(entry.getKeyProviderType());
	}

	public boolean isKeySourceSW() {
		LOG.debug("key source : {}", entry.getKeyProviderType());
		return KeyProviderSource.SOFTWARE.equals(entry.getKeyProviderType());
	}

}
