/*
 * Draws and drives the position selector: a rectangular cursor on a canvas with an optional grid
 * of crosses, moved by mouse or arrow keys. Each input updates pixel coordinates, clamps them so
 * the whole cursor stays on the canvas, snaps them to the grid when one is shown, and writes them
 * back to the component as fractions of the canvas. The component's property change events flow
 * back into propertyChange, which recomputes pixel positions from those fractions and resizes the
 * cursor from centimetres.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.positionselector;

import de.dalrefen.ecard.client.gui.SignerTheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.plaf.ComponentUI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BasicPositionSelectorUI extends PositionSelectorUI implements MouseListener, MouseMotionListener,
        PropertyChangeListener {
    private static final Logger LOG = LogManager.getLogger(BasicPositionSelectorUI.class);
    private PositionSelector positionSelector;
    /**
     * Top-left corner of the cursor in canvas pixels.
     */
    private int actX = 0, actY = 0;
    /**
     * Cursor size in pixels; these defaults hold until a cursor width or height property change
     * resizes it.
     */
    private int shapeWidth = 18,
            shapeHeight = 10;
    /**
     * Distance from the press point to the cursor's corner, so a drag keeps the grabbed point
     * under the pointer.
     */
    private int offsetX = 0,
            offsetY = 0;

    public static ComponentUI createUI() {
        return new BasicPositionSelectorUI();
    }

    /**
     * Key bindings act only while the component has focus, and each action checks focus again
     * before moving.
     */
    @Override
    public void installUI(JComponent c) {
        positionSelector = (PositionSelector) c;
        positionSelector.addPropertyChangeListener(this);
        positionSelector.addMouseListener(this);
        positionSelector.addMouseMotionListener(this);

        // Tastatur
        InputMap inputMap = positionSelector.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = positionSelector.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "toRight");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "toLeft");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "toUp");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "toDown");

        actionMap.put("toRight", toRightAction());
        actionMap.put("toLeft", toLeftAction());
        actionMap.put("toUp", toUpAction());
        actionMap.put("toDown", toDownAction());
    }

    private AbstractAction toDownAction() {
        return new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!positionSelector.hasFocus()) {
                    return;
                }
                // With the grid shown, a key step is one cursor size, but at least one grid field,
                // and is then snapped to the grid; without it, one pixel.
                if (positionSelector.isGridShow()) {
                    actY = actY + Math.max(getShapeHeight(), getCanvasHeight() / positionSelector.getGridRows());
                } else {
                    actY = actY + 1;
                }

                // Clamping comes before snapping, so the snap starts from an on-canvas value; the
                // result is then stored as fractions. With a 100-pixel canvas height, 10 rows and
                // a 10-pixel cursor, one key press moves max(10, 10) = 10 pixels.
                correctCoordinates();
                snap2Grid();
                setRelativeCoordinates();

                positionSelector.repaint();
            }
        };
    }

    private AbstractAction toUpAction() {
        return new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!positionSelector.hasFocus()) {
                    return;
                }
                if (positionSelector.isGridShow()) {
                    actY = actY - Math.max(getShapeHeight(), getCanvasHeight() / positionSelector.getGridRows());
                } else {
                    actY = actY - 1;
                }
                correctCoordinates();
                snap2Grid();
                setRelativeCoordinates();
                positionSelector.repaint();
            }
        };
    }

    private AbstractAction toLeftAction() {
        return new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!positionSelector.hasFocus()) {
                    return;
                }
                if (positionSelector.isGridShow()) {
                    actX = actX - Math.max(getShapeWidth(), getCanvasWidth() / positionSelector.getGridColumns());
                } else {
                    actX = actX - 1;
                }
                correctCoordinates();
                snap2Grid();
                setRelativeCoordinates();
                positionSelector.repaint();
            }
        };
    }

    private AbstractAction toRightAction() {
        return new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!positionSelector.hasFocus()) {
                    return;
                }

                if (positionSelector.isGridShow()) {
                    actX = actX + Math.max(getShapeWidth(), getCanvasWidth() / positionSelector.getGridColumns());
                } else {
                    actX = actX + 1;
                }

                correctCoordinates();
                snap2Grid();
                setRelativeCoordinates();
                positionSelector.repaint();

            }
        };
    }

    @Override
    public void uninstallUI(JComponent c) {
        PositionSelector selector = (PositionSelector) c;
        selector.removeMouseListener(this);
        selector.removeMouseMotionListener(this);

    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Shifting by the insets lets every drawing call below use canvas coordinates starting at
        // 0,0.
        Insets insets = c.getInsets();
        g.translate(insets.left, insets.top);
        g.setColor(c.getBackground());
        g.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());
        drawGrid(g, c);
        drawCursor(g, c);
    }

    /**
     * Usable drawing width: the component width minus its left and right insets.
     */
    private int getCanvasWidth() {
        int right = positionSelector.getInsets().right;
        int left = positionSelector.getInsets().left;
        return positionSelector.getWidth() - right - left;
    }

    private int getCanvasHeight() {
        int top = positionSelector.getInsets().top;
        int bottom = positionSelector.getInsets().bottom;
        return positionSelector.getHeight() - top - bottom;
    }

    private void drawCursor(Graphics g, JComponent c) {
        if (c.isEnabled()) {
            g.setColor(SignerTheme.COLOR_RED);
        } else {
            g.setColor(Color.LIGHT_GRAY);
        }
        drawCursorShape(g);
    }

    private void drawCursorShape(Graphics g) {
        // One is subtracted because drawRect spans width + 1 pixels, so the outline covers exactly
        // shapeWidth by shapeHeight.
        g.drawRect(actX, actY, getShapeWidth() - 1, getShapeHeight() - 1);
    }

    private void drawGrid(Graphics g, JComponent c) {
        PositionSelector ps = (PositionSelector) c;
        if (!ps.isGridShow()) {
            return;
        }
        // One more cross than fields on each axis puts crosses on the far edges too: 4 columns
        // give crosses at 0, w, 2w, 3w and 4w.
        for (int y = 0; y < ps.getGridRows() + 1; y++) {
            for (int x = 0; x < ps.getGridColumns() + 1; x++) {
                drawCross(g, ps, x, y);
            }
        }
    }

    /**
     * Zero grid rows or columns would throw ArithmeticException in the integer division. Each
     * cross has arms reaching 2 pixels from the intersection.
     */
    private void drawCross(Graphics g, PositionSelector ps, int x, int y) {
        int fieldWidth = getCanvasWidth() / ps.getGridColumns();
        int fieldHeight = getCanvasHeight() / ps.getGridRows();
        int middleX = x * fieldWidth;
        int middleY = y * fieldHeight;
        if (ps.isEnabled()) g.setColor(ps.getForeground());
        else g.setColor(Color.LIGHT_GRAY);

        g.drawLine(middleX, middleY - 2, middleX, middleY + 2);
        g.drawLine(middleX - 2, middleY, middleX + 2, middleY);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!positionSelector.isEnabled()) {
            return;
        }
        // Focus is taken so the arrow keys work right after a click; the offset from the preceding
        // press still applies.
        positionSelector.requestFocus();
        correctCoordinates(e);
        snap2Grid();
        setRelativeCoordinates();
        positionSelector.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!positionSelector.isEnabled()) {
            return;
        }
        // The offset is recorded only when the press lands inside the cursor; otherwise it is cleared.
        if (inShape(e)) {
            offsetX = actX - e.getX();
            offsetY = actY - e.getY();
        } else {
            offsetX = 0;
            offsetY = 0;
        }
    }

    /**
     * The bounds are inclusive on both sides, so the check covers one pixel more than the drawn
     * outline on the right and bottom.
     */
    private boolean inShape(MouseEvent e) {
        int clickX = e.getX();
        int clickY = e.getY();
        return clickX >= actX && clickX <= actX + getShapeWidth() && clickY >= actY
                && clickY <= actY + getShapeHeight();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!positionSelector.isEnabled()) {
            return;
        }
        correctCoordinates(e);
        snap2Grid();
        setRelativeCoordinates();
        positionSelector.repaint();
    }

    /**
     * While dragging, the cursor is only clamped; snapping and storing the position wait for the
     * release.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (!positionSelector.isEnabled()) {
            return;
        }
        correctCoordinates(e);
        positionSelector.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    private int getShapeWidth() {
        return shapeWidth;
    }

    private int getShapeHeight() {
        return shapeHeight;
    }

    /**
     * Example: a cursor at actX 50 pressed at x 55 gives offset -5, and a drag to x 80 puts actX
     * at 75.
     */
    private void correctCoordinates(MouseEvent e) {
        actX = e.getX() + offsetX;
        actY = e.getY() + offsetY;
        correctCoordinates();
    }

    /**
     * Keeps the whole cursor on the canvas, not only its corner: with a 200-pixel canvas and an
     * 18-pixel cursor, actX is capped at 182.
     */
    private void correctCoordinates() {
        if (actX < 0) {
            actX = 0;
        }

        if (actX > getCanvasWidth() - shapeWidth) {
            actX = getCanvasWidth() - shapeWidth;
        }

        if (actY < 0) {
            actY = 0;
        }

        if (actY > getCanvasHeight() - shapeHeight) {
            actY = getCanvasHeight() - shapeHeight;
        }
    }

    /**
     * Rounds to the nearest grid line. With 20-pixel fields, actX 29 gives (29 + 10) / 20 = 1, so
     * 20, and actX 31 gives 41 / 20 = 2, so 40.
     */
    private void snap2Grid() {
        LOG.trace("");
        if (!positionSelector.isGridShow()) {
            return;
        }
        int fieldWidth = getCanvasWidth() / positionSelector.getGridColumns();
        int fieldHeight = getCanvasHeight() / positionSelector.getGridRows();
        LOG.trace("field W:H - {}:{}", fieldWidth, fieldHeight);
        int snapX = (actX + (fieldWidth / 2)) / fieldWidth;
        int snapY = (actY + (fieldHeight / 2)) / fieldHeight;
        // The last grid line that still fits the whole cursor is the upper limit.
        snapX = Math.min(snapX, (getCanvasWidth() - getShapeWidth()) / fieldWidth);
        snapY = Math.min(snapY, (getCanvasHeight() - getShapeHeight()) / fieldHeight);

        actX = snapX * fieldWidth;
        actY = snapY * fieldHeight;
        positionSelector.repaint();
        LOG.trace("absolut actX:actY - {}:{}", actX, actY);
    }

    /**
     * X is measured from the left and Y from the bottom up to the cursor's top edge. With a 200 by
     * 100 canvas, actX 50 and actY 30, the fractions are 0.25 and 0.7. Setting them fires
     * positionX and positionY, which runs setAbsoluteCoordinates and recomputes the pixels from
     * the defined size.
     */
    private void setRelativeCoordinates() {
        LOG.trace("relativ");
        int x = actX;
        int y = getCanvasHeight() - actY;
        double pX = x * 100.0 / getCanvasWidth();
        pX = pX / 100;
        double pY = y * 100.0 / getCanvasHeight();
        pY = pY / 100;
        positionSelector.setPositionX(pX);
        positionSelector.setPositionY(pY);
        LOG.trace("relativ pX:pY - {}:{}", pX, pY);

    }

    /**
     * Uses the defined size, not the canvas size, and inverts Y: with a defined height of 100 and
     * pY 0.7, actY is 30. A null model position fails while unboxing to double; the catch then
     * leaves that axis unchanged.
     */
    private void setAbsoluteCoordinates() {
        LOG.trace("absolut");

        try {
            double pX = positionSelector.getPositionX();
            int pW = positionSelector.getDefinedWidth();
            actX = (int) (pW * pX);
            LOG.trace("pX => actX : {} => {}", pX, actX);
        } catch (NullPointerException e) {
            LOG.debug(e.getMessage());
        }

        try {
            double pY = positionSelector.getPositionY();
            int pH = positionSelector.getDefinedHeight();
            actY = (int) (pH - pH * pY);
            LOG.trace("pY => actY : {} => {}", pY, actY);
        } catch (NullPointerException e) {
            LOG.debug(e.getMessage());
        }
        positionSelector.repaint();
        LOG.trace("absolut actX:actY - {}:{}", actX, actY);
    }

    /**
     * Only the size changes; the cursor position is clamped to the new size on the next key or
     * mouse input.
     */
    private void resizeCursor() {
        shapeWidth = centimeter2Pixel(positionSelector.getCursorWidthInCentimeter());
        shapeHeight = centimeter2Pixel(positionSelector.getCursorHeightInCentimeter());
        positionSelector.repaint();
    }

    /**
     * With a defined height of 297, one millimetre is one pixel, so 2 cm gives 20 pixels; with a
     * height of 594 it gives 40.
     */
    private int centimeter2Pixel(double cm) {
        double mm = cm * 10;

        // scaled against an A4 page height of 297 mm
        return (int) (mm * positionSelector.getDefinedHeight() / 297);
    }

    /**
     * The names match the events the component fires; the showGrid and model changes take the
     * default branch.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt == null) {
            return;
        }
        switch (evt.getPropertyName()) {
            case "positionX":
            case "positionY":
                setAbsoluteCoordinates();
                break;

            case "cursorWidth":
            case "cursorHeight":
                resizeCursor();
                break;
            default:
                break;
        }
    }
}
