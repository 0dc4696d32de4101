/*
 * Swing component for choosing where a PDF signature goes. It keeps position, grid and cursor size
 * in a PositionSelectorModel and draws through a pluggable UI delegate, BasicPositionSelectorUI
 * unless another is registered. Setters update the model and fire property change events that the
 * delegate listens to, and model change events trigger a repaint. The defined width and height
 * given at construction are the reference size the delegate uses to turn fractions and centimetres
 * into pixels.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.positionselector;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PositionSelector extends JComponent implements ChangeListener {
    private static final Logger LOG = LogManager.getLogger(PositionSelector.class);
    private static final long serialVersionUID = 1L;
    /**
     * Marked transient, so serialization skips the model.
     */
    private transient PositionSelectorModel model;
    /**
     * Reference size fixed at construction, separate from the size the layout later gives the
     * component.
     */
    private int definedWidth;
    private int definedHeight;

    public PositionSelector(int width, int height) {
        super();
        definedWidth = width;
        definedHeight = height;
        // The model is set before updateUI, because installing the delegate lets it read the model
        // at once; the grid is turned on after the delegate is listening.
        init(new PositionSelectorModel(), width, height);
        setFocusable(true);
        setShowGrid(true);
    }

    protected void init(PositionSelectorModel m, int width, int height) {
        setModel(m);
        setMinimumSize(new Dimension(width, height));
        setPreferredSize(new Dimension(width, height));
        updateUI();
    }

    /**
     * Falls back to BasicPositionSelectorUI when the look and feel registers nothing under this
     * class id.
     */
    @Override
    public void updateUI() {
        if (UIManager.get(getUIClassID()) != null) {
            setUI(UIManager.getUI(this));
        } else {
            setUI(new BasicPositionSelectorUI());
        }
    }

    @Override
    public String getUIClassID() {
        return "PositionSelectorUI";
    }

    /**
     * A null argument is replaced by a fresh model. The change listener moves from the old model
     * to the new one, so only the current model triggers repaints.
     */
    public void setModel(PositionSelectorModel m) {
        PositionSelectorModel old = model;
        if (old != null) {
            old.removeChangeListener(this);
        }
        if (m == null) {
            model = new PositionSelectorModel();
        } else {
            model = m;
        }

        model.addChangeListener(this);
        firePropertyChange("model", old, model);
    }

    public PositionSelectorModel getModel() {
        return model;
    }

    public Double getPositionX() {
        return model.getPositionX();
    }

    public Double getPositionY() {
        return model.getPositionY();
    }

    public void setPositionX(Double pos) {
        Double old = getPositionX();
        // Nothing happens while the new position is null or equal to the current value, so a null
        // position cannot be set here.
        if (pos != null && !pos.equals(old)) {
            model.setPositionX(pos);
            LOG.trace("X neu : {}", pos);
            firePropertyChange("positionX", old, pos);
        }
    }

    /**
     * Same rules as setPositionX: null or an unchanged value does nothing and fires no event.
     */
    public void setPositionY(Double pos) {
        Double old = getPositionY();
        if (pos != null && !pos.equals(old)) {
            model.setPositionY(pos);
            LOG.trace("Y neu : {}", pos);
            firePropertyChange("positionY", old, pos);
        }
    }

    public boolean isGridShow() {
        return model.isShowGrid();
    }

    /**
     * The event fires only when the value actually changes.
     */
    public void setShowGrid(boolean b) {
        boolean old = isGridShow();
        if (!(old == b)) {
            model.setShowGrid(b);
            firePropertyChange("showGrid", old, b);
        }
    }

    public int getGridColumns() {
        return model.getGridColumns();
    }

    /**
     * No property event is fired, so the delegate moves the cursor onto the new grid only on the
     * next key or mouse input.
     */
    public void setGridColumns(int cols) {
        model.setGridColumns(cols);
    }

    public int getGridRows() {
        return model.getGridRows();
    }

    public void setGridRows(int rows) {
        model.setGridRows(rows);
    }

    /**
     * Repaints on any model change, without telling the delegate what changed.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    public int getDefinedWidth() {
        LOG.trace(definedWidth);
        return definedWidth;
    }

    public int getDefinedHeight() {
        LOG.trace(definedHeight);
        return definedHeight;
    }

    public double getCursorHeightInCentimeter() {
        return model.getCursorHeightInCentimeter();
    }

    /**
     * The comparison is exact, and only an actual change fires cursorHeight, which makes the
     * delegate resize its cursor.
     */
    public void setCursorHeightInCentimeter(double cm) {
        double old = getCursorHeightInCentimeter();
        if (!(cm == old)) {
            model.setCursorHeightInCentimeter(cm);
            firePropertyChange("cursorHeight", old, cm);
        }

    }

    public double getCursorWidthInCentimeter() {
        return model.getCursorWidthInCentimeter();
    }

    public void setCursorWidthInCentimeter(double cm) {
        double old = getCursorWidthInCentimeter();
        if (!(cm == old)) {
            model.setCursorWidthInCentimeter(cm);
            firePropertyChange("cursorWidth", old, cm);
        }
    }

    /**
     * Repainting lets the delegate switch the cursor and the crosses to light gray, or back to
     * their colours.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        repaint();
    }
}
