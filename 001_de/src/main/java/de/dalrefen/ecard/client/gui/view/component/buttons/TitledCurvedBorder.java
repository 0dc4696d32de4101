package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class TitledCurvedBorder extends TitledBorder {

	
	private static final long serialVersionUID = 1L;

	/**
	 * Border drawn around the title
	 */
	private CurvedBorder curvedBorder = CurvedBorder.DEFAULT_BORDER;
	
	/**
	 * Border drawn around the title while the component has focus
	 */
	private CurvedBorder focusedCurvedBorder = CurvedBorder.FOCUSED_BORDER;
	
	public void setCurvedBorder(CurvedBorder curvedBorder) {
		this.curvedBorder = curvedBorder;
	}
	
	public TitledCurvedBorder(String title) {
		super(title);
		init();
	}
	
	/**
	 * Sets the curved border before init, because init installs whatever curvedBorder holds.
	 */
	private TitledCurvedBorder(String title, final Color focuslessBorder, final Color focusedBorder) {
		super(title);
		this.curvedBorder = new CurvedBorder(focuslessBorder);
		this.focusedCurvedBorder = new CurvedBorder(focusedBorder);
		init();
	}
	
	/**
	 * <code>createTestTitledBorder</code> creates a new <code>TitledCurvedBorder</code> instance.
	 *
	 * @param title a <code>String</code> title
	 * @param focuslessBorder a <code>Color</code> focusless
	 * @param focusedBorder a <code>Color</code> focused
	 * @return a <code>TitledCurvedBorder</code> value
	 */
	public static TitledCurvedBorder createTestTitledBorder(
			String title, Color focuslessBorder, Color focusedBorder) {
		// Gives outside callers access to the private color constructor.
		return new TitledCurvedBorder(title, focuslessBorder, focusedBorder);
	}
	
	private void init() {
		setTitleColor(UIManager.getColor("TitledCurvedBorderText.foreground"));
		setBorder(curvedBorder);
	}
	
	public void hide() {
		// The title is painted in the label background color so it blends in, and the border is
		// emptied.
		setTitleColor(UIManager.getColor("Label.background"));
		this.curvedBorder = CurvedBorder.EMPTY_BORDER;
		this.focusedCurvedBorder = CurvedBorder.EMPTY_BORDER;
		setBorder(curvedBorder);
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y,
			int width, int height) {
		// On every paint the border is picked from the component's focus, focused or the
		// current curved border installed by the constructor, setCurvedBorder or hide.
		if (c.hasFocus())
			setBorder(focusedCurvedBorder);
		else
			setBorder(curvedBorder);
		super.paintBorder(c, g, x, y, width, height);
	}
}
