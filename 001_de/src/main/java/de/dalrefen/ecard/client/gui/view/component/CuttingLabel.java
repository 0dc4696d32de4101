package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;

/**
 * Label that shortens its text to 50 characters and shows the full text as
 * tool tip.
 *
 */
public class CuttingLabel extends AccessibleJLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Texts are cut in the middle unless setCutMode is called.
	 */
	private JComponentUtils.CutMode mode = JComponentUtils.CutMode.MODE_MIDDLE;

	/**
	 * Initializes this label without text.
	 */
	public CuttingLabel() {
		super();
	}

	/**
	 * Initializes this label with the given text.
	 *
	 * @param t text
	 */
	public CuttingLabel(final String t) {
		super();
		this.setText(t);
	}

	/**
	 * Sets the cut mode of this label. See {@link JComponentUtils.CutMode} for
	 * more info about different cut modes.
	 *
	 * @param m mode to use
	 * @see JComponentUtils.CutMode
	 */
	public void setCutMode(final JComponentUtils.CutMode m) {
		// Only texts set afterwards use the new mode. The current text is not cut again.
		this.mode = m;
	}

	@Override
	public void setText(final String text) {
		super.setText(JComponentUtils.cutString(text, 50, this.mode));
		// The tool tip always holds the full uncut text, wrapped at 80 characters.
		super.setToolTipText(MultiLineTooltips.wrapToolTip(text, 80));
	}
}
