package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.positionselector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Used to save the State of the PositionSelector instances.
 */
public class PositionSelectorModel implements PositionSelectorModelInterface
	{

	private static final Logger LOG = LogManager.getLogger( PositionSelectorModel.class );
	
	/** only one event, because we don't need finely grained info. */
	protected ChangeEvent changeEvent = null;
	
	
	/** Listener list used for all listeners. */
	protected EventListenerList listenerList = new EventListenerList();
	
	/** Signature enabled ? */
	private boolean activated = false;
	/** Position left or right percent. 0 left, 1 right, 0.5 middle */
	private Double positionX = 0.0;
	/** Posititon top or bottom percent. 1 top, 0 bottom, 0.5 middle */
	private Double positionY = 0.0;
	
	/** If "showGrid" is set to <code>true</code> the currently remembered 
	 *  grid is painted on the background of the encapsulated internal panel.
	 */
	private boolean showGrid = true;
	
	/** Number of columns used for grid calculation.
	 */
	private int gridColumns = 10;
	
	/** Number of rows used for grid calculation.
	 */
	private int gridRows = 14;
	
	/** Width of the cursor in cm
	 */
	private double cursorWidth = 4.0;
	
	/** Height of the cursor in cm
	 */
	private double cursorHeight = 2.0;

	/**
	 * Defaults: X 0.0 (left), Y 0.0 (bottom), not activated, grid shown with 10 columns and 14
	 * rows, cursor 4 cm wide and 2 cm high.
	 */
	public PositionSelectorModel()
		{
		}
	
	/** Constructor for setting X and Y position.
	 * 
	 * @param xPos The X position.
	 * @param yPos The Y position.
	 */
	public PositionSelectorModel( Double xPos, Double yPos )
		{
		// Stored as given, null included, and no event fires. The setters ignore null, so a null
		// position can only come in through these constructors.
		positionX = xPos;
		positionY = yPos;
		}
	
	/** Constructor for setting the activated state.
	 * 
	 * @param active The value of the activated state.
	 */
	public PositionSelectorModel( boolean active )
		{
		this.activated = active;
		}

	/** Constructor for setting the X, Y position and the 
	 * activated state.
	 * 
	 * @param xPos The X position value.
	 * @param yPos The Y position value.
	 * @param active Activated.
	 */
	public PositionSelectorModel( Double xPos, Double yPos, boolean active )
		{
		positionX = xPos;
		positionY = yPos;
		this.activated = active;
		}
	
	/** Add a change listener
	 * 
	 * @param l
	 * 	Listener to add.
	 */
	@Override
	public void addChangeListener(final ChangeListener l)
		{
		listenerList.add(ChangeListener.class, l);
		}
	
	
	@Override
	public ChangeListener[] getChangeListner()
		{
		return listenerList.getListeners(ChangeListener.class);
		}
	
	
	
	/** Returns signature enabled
	 * 
	 * @return
	 * 	Signature enabled
	 */
	@Override
	public synchronized boolean isActivated()
		{
		return activated;
		}
	
	
	
	/** Removes a change listener
	 * 
	 * @param l
	 * 		Listener to remove.
	 */
	@Override
	public void removeChangeListener(final ChangeListener l)
		{
		listenerList.remove(ChangeListener.class, l);
		}
	
	/** Sets the Signature enabled property.
	 * 
	 * @param active
	 * 	Enable or disable signature
	 */
	@Override
	public synchronized void setActivated(boolean active)
		{
		// Listeners are notified only on a real change, so setting the current value again fires
		// nothing.
		if (active != activated)
			{
			activated = active;
			fireChange();
			}
		}
	
	/** Sets the Horizontal position for the signature (Left-right). 
	 * 
	 * @param pos
	 * Value between 0 and 1 (0 left, 1 right)
	 */
	@Override
	public synchronized void setPositionX(final Double pos)
		{
		// Null is ignored and the old value kept. Values outside 0..1 are stored unchecked.
		// Double.equals treats 0.0 and -0.0 as different and NaN as equal to NaN.
		if( pos != null && !pos.equals(positionX))
			{
			LOG.trace("X : {}", pos);
			positionX = pos;
			fireChange();
			}
		}
	
	
	/** Sets the Vertical position for the signature. 
	 * 
	 * @param pos
	 * Value between 0 and 1 (0 bottom, 1 top)
	 */
	@Override
	public synchronized void setPositionY(final Double pos)
		{
		if(pos != null && !pos.equals(positionY))
			{
			LOG.trace("Y : {}", pos);
			positionY = pos;
			fireChange();
			}
		}
	
	/** Fire event to all listeners
	 */
	protected void fireChange()
		{
		// Guaranteed to return a non-null array
		final Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
			{
		   // getListenerList holds pairs: the class at the even index and the listener right after
		   // it. The loop walks the pairs backwards from length-2, so the most recently added
		   // listener hears the change first.
		   if (listeners[i]==ChangeListener.class)
		   		{
			   	// One ChangeEvent is created on first use and reused for every later notification.
			   	// Its only state is the source, this model.
			   	if (changeEvent == null)
			   		{
			   		changeEvent = new ChangeEvent(this);
			   		}
			   	((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
		   		}
			}
		}
	
	/** 
	 * Returns a String that represents this object.
	 * 
	 * @return a String representation of this object.
	 */
	@Override
	public String toString()
		{
		final String modelString = "X:" + positionX + " Y:" + positionY + " activated:" + isActivated();
		return getClass().getName() + '[' + modelString + ']';
		}

	/**
	 * @return the positionX
	 */
	@Override
	public synchronized Double getPositionX()
		{
		return positionX;
		}

	/**
	 * @return the positionY
	 */
	@Override
	public synchronized Double getPositionY()
		{
		return positionY;
		}

	/** Getter for the number of columns used for grid calculation
	 * 
	 * @return Number of columns
	 */
	@Override
	public synchronized int getGridColumns()
		{
		return gridColumns;
		}

	/** Getter for the number of rows used for grid calculation
	 * 
	 * @return Number of rows
	 */
	@Override
	public int getGridRows()
		{
		return gridRows;
		}

	/** Checks the property "showGrid".
	 * 
	 * @return
	 * 	<code>true</code> if the grid is painted on the background
	 * 	of the encapsulated internal panel.<br>
	 * 	Otherwise <code>false</code>.
	 */
	@Override
	public boolean isShowGrid()
		{
		return showGrid;
		}

	/** Sets the number of grid columns.
	 * <br>
	 * Fires a change event.
	 * 
	 * @param cols
	 * 	Number of columns
	 */
	@Override
	public synchronized void setGridColumns(final int cols)
		{
		final int old = getGridColumns();
		if (old == cols)
			{
			return;
			}
		
		// The real value changes.
		gridColumns = cols;
		
		// Fire the change event
		fireChange();
		}

	/** Sets the number of grid rows.
	 * <br>
	 * Fires a change event.
	 * 
	 * @param rows
	 * 	Number of rows
	 */
	@Override
	public void setGridRows(final int rows)
		{
		final int old = getGridRows();
		if (old == rows)
			{
			return;
			}
		
		// The real value changes.
		gridRows = rows;
		
		// Fire the change event
		fireChange();
		}

	/** Sets the "showGrid" property.
	 * <br>
	 * Fires a change event.
	 * 
	 * @param show
	 * 	The new value.
	 */
	@Override
	public void setShowGrid(final boolean show)
		{
		final boolean old = isShowGrid();
		if (old == show)
			{
			return;
			}
		
		// The real value changes.
		showGrid = show;
		
		// Fire the change event
		fireChange();
		}

	/** Gets the current cursor height in centimeter.<br>
	 * The relative height will be calculated based on the
	 * model height.
	 * 
	 * @return The present cursor height in centimeter.
	 */
	@Override
	public synchronized double getCursorHeightInCentimeter()
		{
		return cursorHeight;
		}

	/** Sets the cursor height in centimeter.
	 * 
	 * @param cm The cursor height in centimeter.
	 */
	@Override
	public synchronized void setCursorHeightInCentimeter(final double cm)
		{
		// Exact double comparison: any difference stores the new value and fires. There is no
		// range or sign check, so zero or negative sizes are accepted.
		if (cursorHeight == cm)
			{
			return;
			}
		
		// The real value changes.
		cursorHeight = cm;
		
		// Fire the change event
		fireChange();
		}

	/** Gets the current cursor width in centimeter.<br>
	 * The relative height will be calculated based on the
	 * model width.
	 * 
	 * @return The present cursor width in centimeter.
	 */
	@Override
	public synchronized double getCursorWidthInCentimeter()
		{
		return cursorWidth;
		}

	/** Sets the cursor width in centimeter.
	 * 
	 * @param cm The cursor width in centimeter.
	 */
	@Override
	public synchronized void setCursorWidthInCentimeter(final double cm)
		{
		if (cursorWidth == cm)
			{
			return;
			}
		
		// The real value changes.
		cursorWidth = cm;
		
		// Fire the change event
		fireChange();
		}

	}
