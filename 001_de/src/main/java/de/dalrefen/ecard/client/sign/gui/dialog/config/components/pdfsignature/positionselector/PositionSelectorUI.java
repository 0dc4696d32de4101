/*
 * Abstract Swing ComponentUI base for position selectors, carrying UI_CLASS_ID as its lookup key
 * string.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.positionselector;

import javax.swing.plaf.ComponentUI;

/**
 * PositionSelectorUI implementations are used by PositionSelector.
 */
public abstract class PositionSelectorUI extends ComponentUI
	{
    public static final String UI_CLASS_ID = "PositionSelectorUI";
	}
