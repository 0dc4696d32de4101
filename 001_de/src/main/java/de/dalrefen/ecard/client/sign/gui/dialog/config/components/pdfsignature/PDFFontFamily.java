/*
 * Wraps a FontEnum together with its localized name. The name is looked up under a key built from
 * the lower-cased constant name.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;
import de.drariren.csl.pdf.sign.impl.visual.FontEnum;

public class PDFFontFamily {

	private String displayText;
	private FontEnum fontEnum;

	public PDFFontFamily(FontEnum fontEnum) {
		this.fontEnum = fontEnum;
		this.displayText = Messages.getString("config.dialog.visualpdf.visualisation.fontfamily."+fontEnum.name().toLowerCase()+ ".text");
	}

	/**
	 * The default combo renderer shows this text.
	 */
	@Override
	public String toString() {
		return displayText;
	}
	
	public String getDisplayText() {
		return displayText;
	}
	
	public FontEnum getFontEnum() {
		return fontEnum;
	}
}
