package de.dalrefen.ecard.client.gui.view.component;

import java.awt.Color;

/**
 * Shared GUI colors as static constants; the private constructor throws, so even reflective
 * construction fails.
 */
public class ColorFactory {

	public static final Color LIST_BACKGROUND2 = new Color(225, 244, 250);

    /**
     * Utility class, must not be instantiated.
     */
	private ColorFactory() {
		throw new IllegalStateException("Utility class");
	}
}
