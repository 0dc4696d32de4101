/*
 * A JButton that can be hidden in place: hiding swaps its action for one that shows a blank icon
 * in the background color and disables the button, and unhiding restores the stored real action.
 * Setting a signer action also sets the name, tooltip and accessible description, and binds Enter,
 * the mnemonic and an optional shortcut from resources. Selection is kept in its own field rather
 * than in the button model and only changes the border.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Called icon button, because it only includes a viewable icon or an empty one
 * in the hidden case.
 */
public class IconButton extends JButton {

	private static final long serialVersionUID = -7034647486756170426L;

	private boolean hidden = false;
	
	/**
	 * Holds the last action given to setAction; setHidden(false) uses it to restore the button.
	 */
	private transient Action realAction = null;

	/**
	 * Blank icon built by the EmptyAction constructor and reused as the pressed, rollover and
	 * disabled icon while the button is hidden.
	 */
	private ImageIcon emptyImage;

	private boolean isSelected = false;

	public IconButton(String buttonKey) {
		setBorder(CurvedBorder.EMPTY_BORDER);
		setFocusPainted(false);
		IconButtonUtil.configureButton(this, buttonKey);
	}

	public IconButton() {
		setBorder(CurvedBorder.EMPTY_BORDER);
		setFocusPainted(false);
		IconButtonUtil.configureButton(this);
	}

	public IconButton(String buttonKey, String text) {
		this(buttonKey);
		if (text != null) {
			this.setText(text);
			getAccessibleContext().setAccessibleName(text);
		}
	}
	
	public IconButton(boolean newSelected) {
		setBorder(CurvedBorder.EMPTY_BORDER);
		setFocusPainted(false);
		isSelected = newSelected;
		IconButtonUtil.configureButton(this);
	}

	@Override
	public void setAction(Action action) {
		// The action is stored before anything else so that unhiding restores it; the casts below
		// require an AbstractSignerAction.
		realAction = action;
		String actionKeyName = ((AbstractSignerAction) action).getActionKeyName();
		this.setName(actionKeyName);
		if (((AbstractSignerAction) action).hasIcon()) {
			String textPosition = Messages.getResource(actionKeyName + ".text.position", "Bottom");
			IconButtonUtil.setAction(this, action, textPosition);
		}
		// The superclass applies the action's own properties here, and the disabled icon, tooltip
		// and bindings set below then replace what the action supplied.
		super.setAction(action);

		setDisabledIcon(((AbstractSignerAction) action).getDisabledIcon());
		setContentAreaFilled(false);
		String tooltipText = Messages.getResource(actionKeyName + ".tooltip");
		setToolTipText(tooltipText);
		getAccessibleContext().setAccessibleDescription(tooltipText);
		KeyStroke ksPressedEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
		this.getInputMap(WHEN_FOCUSED).put(ksPressedEnter, actionKeyName);
		this.getActionMap().put(actionKeyName, action);
		// Mnemonic:
		char mnemonic = ComponentUtils.getMnemonic(actionKeyName);
		// A zero char means no mnemonic is configured; otherwise Alt plus that char, for example
		// "alt S", fires the action anywhere in the focused window.
		if (mnemonic != 0) {
			KeyStroke ks = KeyStroke.getKeyStroke("alt " + mnemonic); //$NON-NLS-1$
			this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionKeyName);
			this.getActionMap().put(actionKeyName, action);
			this.setMnemonic(mnemonic);
		}

		// Shortcut:
		String shortcut = Messages.getResource(actionKeyName + ".key");
		// The ".key" resource is parsed as a KeyStroke string such as "ctrl S" and shares the
		// action map entry used by Enter and the mnemonic.
		if (shortcut != null && !shortcut.isEmpty()) {
			KeyStroke ks = KeyStroke.getKeyStroke(shortcut);
			this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionKeyName);
			this.getActionMap().put(actionKeyName, action);
		}
	}

	/**
	 * Sets the action without storing it in realAction or adding tooltip and bindings, so
	 * setHidden(false) does not bring it back.
	 */
	public void setAbstractAction(AbstractAction abstractAction) {
		super.setAction(abstractAction);
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean newHidden) {
		boolean oldValue = hidden;
		hidden = newHidden;
		// Runs when the flag changes, or when hiding a button that is already hidden and visible;
		// calling setHidden(true) twice rebuilds the blank icon from the current icon size.
		if (!(oldValue == newHidden)|| hidden && isVisible()) {
			if (hidden) {
				// The EmptyAction constructor assigns emptyImage, so it has to run before the
				// three icon setters below.
				super.setAction(new EmptyAction(this));
				this.setPressedIcon(emptyImage);
				this.setRolloverIcon(emptyImage);
				this.setDisabledIcon(emptyImage);
				this.setOpaque(true);
				this.setVisible(true);
				this.setEnabled(false);
				this.setFocusable(false);
			} else if (realAction != null) {
					this.setAction(realAction);
					this.setVisible(true);
					this.setDisabledIcon(null);
					this.setFocusable(true);
					revalidate();
			}
		}
	}

	private class EmptyAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public EmptyAction(IconButton button) {
			// The blank icon takes the size of the current icon, defaults to 32x32 when there is
			// no icon, and clamps a side that is not positive to 1.
			int width = 32;
			int height = 32;
			if (button.getIcon() != null) {
				width = (button.getIcon().getIconWidth() > 0) ? button.getIcon().getIconWidth() : 1;
				height = (button.getIcon().getIconHeight() > 0) ? button.getIcon().getIconHeight() : 1;
			}

			GraphicsConfiguration gfxConf = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
			BufferedImage image = gfxConf.createCompatibleImage(width, height);
			Graphics2D g = image.createGraphics();
			g.setBackground(button.getBackground());
			g.setColor(button.getBackground());
			g.fillRect(0, 0, width, height);
			emptyImage = new ImageIcon(image);

			this.putValue(JComponent.TOOL_TIP_TEXT_KEY, null);
			this.putValue(Action.SMALL_ICON, emptyImage);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Do nothing
		}

	};
	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (b) {
			// A new JButton supplies the look and feel's default foreground, which is restored
			// each time the button is enabled.
			setForeground(new JButton().getForeground());
		}
	}

	/**
	 * Test the selected state of this button.
	 * 
	 * @return true if the button is selected, else false.
	 */
	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Set the selected state of this button and update its border
	 * (bold border if selected).
	 * 
	 * @param newSelected
	 *            if true select button, else deselect it.
	 */
	@Override
	public void setSelected(boolean newSelected) {
		// Only this field changes, not the button model; the thin active border marks selection
		// and the empty border marks its absence.
		this.isSelected = newSelected;
		this.setBorder(newSelected ? CurvedBorder.ACTIVE_BORDER_THIN : CurvedBorder.EMPTY_BORDER);
	}

}
