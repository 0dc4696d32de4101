/*
 * A toggle button with a curved border whose look follows its state: every constructor installs a
 * change listener that switches between the empty, the focused and the active border. Constructors
 * that take a button key load the icons, text, tooltip and mnemonic from resources through
 * IconButtonUtil. Signer actions attached to the button are also bound to the Enter key while it
 * has focus.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Can be added to a button group. In that case, if the button itself has been
 * pressed, it shows itself activated until one of the others has been pressed.
 * In this case it shows itself automatically deactivated.
 */
public class CurvedToggleIconButton extends CurvedToggleButton {

    private static final long serialVersionUID = 1L;

    /**
     * Optional extra label, set only by the three-argument constructor and null otherwise.
     */
    private String alias;

    public CurvedToggleIconButton(String buttonKey) {
	setBorder(CurvedBorder.EMPTY_BORDER);
	setBackground(Color.white);
	setFocusPainted(true);
	IconButtonUtil.configureButton(this, buttonKey);
	addChangeListener(createChangeLis());
    }

    /**
     * Unlike the keyed constructors, this one skips IconButtonUtil, so no icon, mnemonic or
     * tooltip is loaded from resources.
     */
    public CurvedToggleIconButton() {
	setBorder(CurvedBorder.EMPTY_BORDER);
	setBackground(Color.white);
	setFocusPainted(true);
	addChangeListener(createChangeLis());
    }

    public CurvedToggleIconButton(String buttonKey, String text) {
	this(buttonKey, text, null);
    }

    public CurvedToggleIconButton(String buttonKey, String text, String alias) {
	// Chaining to the keyed constructor first applies the resource text, which the given text then
	// replaces when it is not null.
	this(buttonKey);
	this.alias = alias;
	if (text != null) {
	    this.setText(text);
	    getAccessibleContext().setAccessibleName(text);
	    setToolTipText(text);
	    setFocusPainted(true);
	}
    }

    @Override
    public Dimension getPreferredSize() {
	Dimension preferredSize = super.getPreferredSize();
	// Adds 10 pixels to the width the superclass computes, so 80 becomes 90; the height is
	// unchanged.
	preferredSize.width += 10;
	return preferredSize;
    }

    @Override
    public void setAction(Action action) {
	super.setAction(action);
	// The action must be an AbstractSignerAction or this cast throws ClassCastException; the text
	// position comes from the "<key>.text.position" resource and defaults to "Bottom".
	if (((AbstractSignerAction) action).hasIcon()) {
	    String actionKeyName = ((AbstractSignerAction) action)
		    .getActionKeyName();
	    String textPosition = Messages.getResource(actionKeyName
		    + ".text.position", "Bottom");
	    IconButtonUtil.setAction(this, action, textPosition);
	}
	String actionKeyName = ((AbstractSignerAction) action)
		.getActionKeyName();
	KeyStroke ksPressedEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0,
		false);
	// Enter is stored under the action key name in both the focused input map and the action map,
	// so pressing Enter while the button has focus fires the action.
	this.getInputMap(WHEN_FOCUSED).put(ksPressedEnter, actionKeyName);
	this.getActionMap().put(actionKeyName, action);
    }

    @Override
    public void addActionListener(ActionListener action) {
	super.addActionListener(action);
	// Every listener is registered, but only signer actions also get the Enter binding, keyed by
	// their action key name.
	if (action instanceof AbstractSignerAction) {
	    String actionKeyName = ((AbstractSignerAction) action)
		    .getActionKeyName();
	    KeyStroke ksPressedEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
		    0, false);
	    this.getInputMap(WHEN_FOCUSED).put(ksPressedEnter, actionKeyName);
	    this.getActionMap().put(actionKeyName,
		    (AbstractSignerAction) action);
	}
    }

    @Override
    protected Insets createFocusBorderInsets() {
	return new Insets(0, 0, 0, 0);
    }

    @Override
    public void setText(String text) {
	super.setText(text);
	super.getAccessibleContext().setAccessibleName(text);
	// The tooltip is the text passed through MultiLineTooltips, while the accessible name keeps
	// the raw text.
	setToolTipText(MultiLineTooltips.wrapToolTip(text));
    }

    public String getAlias() {
	return this.alias;
    }

    /**
     * Creates a listener that updates the border according to the focus,
     * selection and enabled state.
     * 
     * @return the change listener
     */
    private ChangeListener createChangeLis() {
	return new ChangeListener() {

	    @Override
	    public void stateChanged(ChangeEvent e) {
		// Focus picks the base border first, and a selected, enabled button then gets the active
		// border instead, so a selected but disabled button shows only the focused or empty
		// border.
		setBorder(hasFocus() ? CurvedBorder.FOCUSED_BORDER
			: CurvedBorder.EMPTY_BORDER);
		if (isSelected() && isEnabled()) {
		    setBorder(CurvedBorder.ACTIVE_BORDER);
		}
	    }

	};
    }

}
