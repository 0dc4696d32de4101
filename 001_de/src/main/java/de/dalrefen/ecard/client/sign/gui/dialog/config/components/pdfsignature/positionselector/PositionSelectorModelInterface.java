package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.positionselector;

import javax.swing.event.ChangeListener;

/** Used to save the State of the PositionSelector instances.
 */
public interface PositionSelectorModelInterface
	{
	/** Gets the present "Horizontal" position in percent.
	 * <br>
	 * The minimum value is 0, and the maximum 1.
	 * <p>
	 * 0 means left, 1 means right and 0.5 means middle.
	 * </p>
	 * @return 
	 * 	The present horizontal position in percent.
	 */
	Double getPositionX();

	/** Sets the Horizontal position for the signature (Left-right). 
	 * 
	 * @param pos
	 * 	Value between 0 and 1 (0 left, 1 right)
	 */
	public void setPositionX(final Double pos);

	/** Gets the present "Vertical" position in percent.
	 * <br>
	 * The minimum value is 0, and the maximum 1.
	 * <p>
	 * 0 means bottom, 1 means top and 0.5 means middle.
	 * </p>
	 * @return 
	 * 	The present vertical position in percent.
	 */
	Double getPositionY();

	/** Sets the Vertical position for the signature. 
	 * 
	 * @param pos
	 * Value between 0 and 1 (0 bottom, 1 top)
	 */
	public void setPositionY(final Double pos);

	/** Returns signature enabled
	 * 
	 * @return
	 * 	Signature enabled
	 */
	public boolean isActivated();

	/** Sets the Signature enabled property.
	 * 
	 * @param active
	 * 	Enable or disable signature
	 */
	public void setActivated(boolean active);

	/** Checks the property "showGrid".
	 * 
	 * @return
	 * 	<code>true</code> if the grid is painted on the background
	 * 	of the encapsulated internal panel.<br>
	 * 	Otherwise <code>false</code>.
	 */
	public boolean isShowGrid();

	/** Sets the "showGrid" property.
	 * <br>
	 * Fires a change event.
	 * 
	 * @param show
	 * 	The new value.
	 */
	public void setShowGrid(final boolean show);

	/** Getter for the number of columns used for grid calculation
	 * 
	 * @return Number of columns
	 */
	int getGridColumns();

	/** Sets the number of grid columns.
	 * <br>
	 * Fires a change event.
	 * 
	 * @param cols
	 * 	Number of columns
	 */
	public void setGridColumns(int cols);

	/** Getter for the number of rows used for grid calculation
	 * 
	 * @return Number of rows
	 */
	public int getGridRows();

	/** Sets the number of grid rows.
	 * <br>
	 * Fires a change event.
	 * 
	 * @param rows
	 * 	Number of rows
	 */
	public void setGridRows(final int rows);

	/** Add a change listener
	 * 
	 * @param l
	 * 	Listener to add.
	 */
	public void addChangeListener(final ChangeListener l);

	/** Removes a change listener
	 * 
	 * @param l
	 * 		Listener to remove.
	 */
	void removeChangeListener(final ChangeListener l);
	
	/** Gets the currently registered <code>ChangeListener</code>-s.
	 * 
	 * @return The currently registered <code>ChangeListener</code>-s.
	 */
	ChangeListener[] getChangeListner();

	/** Sets the cursor width in centimeter.
	 * 
	 * @param cm The cursor width in centimeter.
	 */
	void setCursorWidthInCentimeter(final double cm);

	/** Gets the current cursor width in centimeter.<br>
	 * The relative height will be calculated based on the
	 * model width.
	 * 
	 * @return The present cursor width in centimeter.
	 */
	double getCursorWidthInCentimeter();

	/** Sets the cursor height in centimeter.
	 * 
	 * @param cm The cursor height in centimeter.
	 */
	void setCursorHeightInCentimeter(final double cm);

	/** Gets the current cursor height in centimeter.<br>
	 * The relative height will be calculated based on the
	 * model height.
	 * 
	 * @return The present cursor height in centimeter.
	 */
	double getCursorHeightInCentimeter();

	}
