package de.dalrefen.ecard.client.gui.view.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Panel with its own GridBagLayout. The add helpers set constraints on that layout, so the
 * container passed in must use getGridBagLayout(). With any other layout the constraints are never
 * applied.
 */
public class GridBagPanel extends JPanel implements FocusListener {

	private static final long serialVersionUID = 1L;

	private GridBagLayout gridBagLayout;

	public GridBagPanel() {
		this.initGui(null);
	}

	public GridBagPanel(final double[] columnWeights) {
		this.initGui(columnWeights);
		this.setFocusable(false);
	}

	private void initGui(final double[] columnWeights) {
		this.gridBagLayout = new GridBagLayout();
		if (columnWeights != null) {
			this.gridBagLayout.columnWeights = columnWeights;
		}
		this.setLayout(this.gridBagLayout);
		// Repaints on focus changes so a border that depends on focus is updated.
		this.addFocusListener(this);
	}

	/**
	 * add a component to the panel
	 *
	 * @param container parent panel
	 * @param component component to add
	 * @param x position column
	 * @param y position row
	 * @param width grid width
	 * @param height grid height
	 * @param weightx column weight
	 * @param weighty row weight
	 */
	public void addComponent(final Container container, final Component component, //
			final int x, final int y, final int width, final int height, final double weightx, final double weighty,
			final Insets insets) {
		final GridBagConstraints gbc = new GridBagConstraints();
		// Without fill and with a NORTHWEST anchor, the component keeps its preferred size in the
		// top-left corner of its cell.
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// Null insets keep the GridBagConstraints default of no insets.
		if (insets != null) {
			gbc.insets = insets;
		}
		this.gridBagLayout.setConstraints(component, gbc);
		container.add(component);
	}

	/**
	 * add a component to the panel
	 *
	 * @param container parent panel
	 * @param component component to add
	 * @param x position column
	 * @param y position row
	 * @param width grid width
	 * @param height grid height
	 * @param weightx column weight
	 * @param weighty row weight
	 */
	public void addComponent(final Container container, final Component component, final int x, final int y, final int width, final int height,
			final double weightx, final double weighty, final int fill) {
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = fill;
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		this.gridBagLayout.setConstraints(component, gbc);
		container.add(component);
	}

	/**
	 * add a component that should have the whole width of the panel to the next
	 * row
	 *
	 * @param container parent panel
	 * @param component component to add
	 */
	public void addComponentWholeNextRow(final Container container, final Component component) {
		// A gridy of -1 equals GridBagConstraints.RELATIVE, which places the component below the
		// previous one. It spans three columns from column 0, and weights of 1.0 let it take extra
		// space in both directions.
		final GridBagConstraints wholeNextRow = new GridBagConstraints(0, -1, 3, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0);
		this.gridBagLayout.setConstraints(component, wholeNextRow);
		container.add(component);
	}

	/**
	 * add a component that should have the whole width of the panel to the next
	 * row
	 *
	 * @param container parent panel
	 * @param component component to add
	 */
	public void addComponentWholeNextRow(final Container container, final Component component, final Insets insets) {
		final GridBagConstraints wholeNextRow = new GridBagConstraints(0, -1, 3, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0);
		this.gridBagLayout.setConstraints(component, wholeNextRow);
		container.add(component);
	}

	/**
	 * add a component that should have the whole width of the panel to the next
	 * row
	 *
	 * @param container parent panel
	 * @param component component to add
	 */
	public void addComponentWholeNextRow(final Container container, final Component component,
			final int startColumn) {
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the component spans from
		// startColumn to the end of the row. Zero weights mean it gets no extra space.
		final GridBagConstraints wholeNextRow = new GridBagConstraints(startColumn, GridBagConstraints.RELATIVE, 0, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0);
		this.gridBagLayout.setConstraints(component, wholeNextRow);
		container.add(component);
	}

	/**
	 * add a component to the panel
	 *
	 * @param container parent panel
	 * @param component component to add
	 * @param constraints GridBagConstraints
	 */
	public void addComponent(final Container container, final Component component, final GridBagConstraints constraints) {
		this.gridBagLayout.setConstraints(component, constraints);
		container.add(component);
	}

	public GridBagLayout getGridBagLayout() {
		return this.gridBagLayout;
	}

	public void setColumnsWeights(final double[] colWeights) {
		// The array is stored as passed, so later changes to it affect the layout. Unlike the min
		// width and height setters, this one revalidates right away.
		this.gridBagLayout.columnWeights = colWeights;
		this.revalidate();
	}

	/**
	 * Sets the minimum width for the given column index.
	 *
	 * @param c column index (first column is 0)
	 * @param w minimum width
	 */
	public void setColumnMinWidth(final int c, final int w) {
		int[] ws = this.gridBagLayout.columnWidths;
		if (ws == null) {
			// Grows the array to c + 1 entries and keeps the earlier widths. New entries are 0,
			// meaning no minimum: {50} with c=2 becomes {50, 0, w}. This setter does not
			// revalidate, so the change shows at the next layout.
			ws = new int[c + 1];
		} else if (ws.length < c + 1) {
			ws = new int[c + 1];
			System.arraycopy(this.gridBagLayout.columnWidths, 0, ws, 0, this.gridBagLayout.columnWidths.length);
		}
		ws[c] = w;
		this.gridBagLayout.columnWidths = ws;
	}

	/**
	 * Sets the minimum height for the given row index.
	 *
	 * @param r row index (first row is 0)
	 * @param h minimum height
	 */
	public void setRowMinHeight(final int r, final int h) {
		int[] hs = this.gridBagLayout.rowHeights;
		if (hs == null) {
			// Grows the array in the same way as setColumnMinWidth. New rows get a minimum height
			// of 0.
			hs = new int[r + 1];
		} else if (hs.length < r + 1) {
			hs = new int[r + 1];
			System.arraycopy(this.gridBagLayout.rowHeights, 0, hs, 0, this.gridBagLayout.rowHeights.length);
		}
		hs[r] = h;
		this.gridBagLayout.rowHeights = hs;
	}

	@Override
	public void setBorder(final Border border) {
		// The panel can take focus only while it has a border. Setting a null border removes it
		// from focus traversal.
		this.setFocusable(border != null);
		super.setBorder(border);
	}

	@Override
	public void focusGained(final FocusEvent e) {
		this.repaint();
	}

	@Override
	public void focusLost(final FocusEvent e) {
		this.repaint();
	}
}
