/*
 * Turns mouse events on a PdfImagePanel into moving and resizing of the panel's selected signature
 * rectangle, but only while that field is one of the panel's temporary fields. mouseMoved picks a
 * cursor from where the pointer sits relative to the rectangle's border, and mousePressed reads
 * that cursor back to enter resizing or dragging mode. mouseDragged then moves or resizes the
 * rectangle, and mouseReleased leaves the mode and hands the final rectangle to the dialog's
 * changeSignatureFieldList. The cursor is the state shared between hovering and pressing, so a
 * press only resizes after a move has set a resize cursor. A new rectangle is accepted only when
 * the panel's isOnCropBox approves it.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

public class Resizer extends MouseAdapter {

	/**
	 * if we grab a border, we are in resizing mode
	 */
	private boolean resizing = false;
	/**
	 * if we click inside a rect we are in dragging mode
	 */
	private boolean dragging = false;
	/**
	 * Pixel tolerance around the border: the selection counts as hovered up to 3 px outside it,
	 * and a border or corner is hit when the pointer is less than 3 px from that edge.
	 */
	private static final int PROX_DIST = 3;
	private AdvancedPDFDialog parent;

	public Resizer(AdvancedPDFDialog parent, PdfImagePanel panel) {
		super();

		this.parent = parent;
	}

	// draging
	private boolean canDrag = false;
	/**
	 * Offset of the press point from the rectangle's top-left corner, so the rectangle keeps its
	 * place under the pointer; a press at (50,40) on a rectangle at (30,20) gives (20,20), and the
	 * pointer at (70,60) then puts the rectangle at (50,40).
	 */
	private Point dragFrom = null;
	
	
	public void mousePressed(MouseEvent e) {
		if (e == null) {
			return;
		}
		if (!(e.getSource() instanceof PdfImagePanel)) {
			return;
		}
		PdfImagePanel component = (PdfImagePanel) e.getSource();
		if (component == null) {
			return;
		}
		// The cursor left by mouseMoved decides the mode: a resize cursor means the pointer was on
		// a border, and a hand cursor means it was inside the selection.
		if (isResizeCursor(component.getCursor())) {
			resizing = true;

		} else if (isHandCursor(component.getCursor())) {
			dragging = true;
			component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			// draging
			canDrag = isOverSelected(e.getPoint(), component);
			// dragFrom is only set when the press lies within the grown selection; otherwise
			// canDrag stays false and drag ignores the motion.
			if ((component.getSelectedSignatureFieldRect() != null) && canDrag) {
				Rectangle rect = component.getSelectedSignatureFieldRect();
				dragFrom = new Point(e.getX() - rect.x, e.getY() - rect.y);
			}
		} else {
			// Any other cursor means the press was not on the selection, so the dialog decides
			// which field the click selects.
			parent.setFocusForSigField(e, component);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e == null) {
			return;
		}
		if (!(e.getSource() instanceof PdfImagePanel)) {
			return;
		}
		PdfImagePanel component = (PdfImagePanel) e.getSource();
		if (component == null) {
			return;
		}
		// draging
		canDrag = false;

		// After a drag the pointer is still inside the rectangle, so the hand cursor is restored
		// for the next press.
		if (dragging) {
			dragging = false;
			component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			resizing = false;
		}

		// write the new fieldRect back into a collection
		if ((component.getSelectedSignatureField() != null)
				&& (component.getSelectedSignatureFieldRect() != null)) {
			// Runs after every release, including a plain click, so the dialog's field list holds
			// the rectangle the panel shows.
			parent.changeSignatureFieldList(
					component.getSelectedSignatureField(),
					component.getSelectedSignatureFieldRect());
		}
		if (isTempSignField(component.getSelectedSignatureField(), component)) {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (e == null) {
			return;
		}
		if (!(e.getSource() instanceof PdfImagePanel)) {
			return;
		}
		PdfImagePanel component = (PdfImagePanel) e.getSource();
		if (component == null) {
			return;
		}
		// dragging only allowed for temp rects
		VisibleSignatureField selected = component.getSelectedSignatureField();
		// Only temporary fields may be changed; fields read from the PDF stay fixed.
		if (selected == null) {
			return;
		}
		if (!isTempSignField(selected, component)) {
			return;
		}

		Rectangle r = component.getSelectedSignatureFieldRect();
		// no selected rectangle
		if (r == null) {
			component.setCursor(Cursor.getDefaultCursor());
			return;
		}
		// Resizing takes precedence, so a drag step is never applied while a border is held.
		if ((!resizing) && dragging) {
			drag(component, r, e.getPoint());
		}
		if (resizing) {
			resize(component, r, e.getPoint());
		}
	}

	/**
	 * Sets the cursor that mousePressed later reads as the mode.
	 */
	public void mouseMoved(MouseEvent e) {
		if (e == null) {
			return;
		}
		if (!(e.getSource() instanceof PdfImagePanel)) {
			return;
		}
		PdfImagePanel component = (PdfImagePanel) e.getSource();
		if (component == null) {
			return;
		}
		Point p = e.getPoint();
		if (p == null) {
			return;
		}
		// not over?
		if (!isOverSelected(p, component)) {
			component.setCursor(Cursor.getDefaultCursor());
			return;
		}

		// allow resizing only for temp rectangles!
		boolean isTempSignField = isTempSignField(
				component.getSelectedSignatureField(), component);
		if (!isTempSignField) {
			component.setCursor(Cursor.getDefaultCursor());
			return;
		}
		Rectangle r = component.getSelectedSignatureFieldRect();
		if (r == null) {
			// no hover due to no rectangle
			return;
		}

		// The outcode is taken against the rectangle shrunk by 3 px, so 0 means the pointer is
		// deeper than 3 px inside (hand cursor), one bit means near an edge, and two bits mean
		// near a corner. With r.x=100 and p.x=102, the inner left edge is 103, which gives
		// OUT_LEFT, and |102-100|=2<3 selects W_RESIZE.
		switch (getOutcode(p, component)) {
		case Rectangle.OUT_LEFT:
			// we are at the left border
			if (Math.abs(p.x - r.x) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			}
			break;
		case Rectangle.OUT_LEFT | Rectangle.OUT_TOP:
			if (Math.abs(p.y - r.y) < PROX_DIST
					&& Math.abs(p.x - r.x) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			}
			break;
		case Rectangle.OUT_TOP:
			if (Math.abs(p.y - r.y) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			}
			break;
		case Rectangle.OUT_TOP | Rectangle.OUT_RIGHT:
			if (Math.abs(p.x - (r.x + r.width)) < PROX_DIST
					&& Math.abs(p.y - r.y) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			}
			break;
		case Rectangle.OUT_RIGHT:
			if (Math.abs(p.x - (r.x + r.width)) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}
			break;
		case Rectangle.OUT_RIGHT | Rectangle.OUT_BOTTOM:
			if (Math.abs(p.x - (r.x + r.width)) < PROX_DIST
					&& Math.abs(p.y - (r.y + r.height)) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			}
			break;
		case Rectangle.OUT_BOTTOM:
			if (Math.abs(p.y - (r.y + r.height)) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			}
			break;
		case Rectangle.OUT_BOTTOM | Rectangle.OUT_LEFT:
			if (Math.abs(p.x - r.x) < PROX_DIST
					&& Math.abs(p.y - (r.y + r.height)) < PROX_DIST) {
				component.setCursor(Cursor
						.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			}
			break;
		default:
			component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	private int getOutcode(Point p, PdfImagePanel component) {
		// Works on a clone so the panel's rectangle is not shrunk; mouseMoved reaches this only
		// after isOverSelected found a non-null rectangle.
		Rectangle r = (Rectangle) component.getSelectedSignatureFieldRect()
				.clone();
		r.grow(-PROX_DIST, -PROX_DIST);
		return r.outcode(p.x, p.y);

	}

	private boolean isOverSelected(Point p, PdfImagePanel component) {
		if (p == null) {
			return false;
		}
		if (component == null) {
			return false;
		}
		Rectangle rectangle = component.getSelectedSignatureFieldRect();
		if (rectangle == null) {
			return false;
		}
		Rectangle r = (Rectangle) rectangle.clone();
		r.grow(PROX_DIST, PROX_DIST);
		return r.contains(p);
	}

	private boolean isTempSignField(VisibleSignatureField selected,
			PdfImagePanel component) {
		if (component == null) {
			return false;
		}
		if (selected == null) {
			return false;
		}
		List<VisibleSignatureField> tempFields = component
				.getTempSignatureFields();
		return tempFields.contains(selected);
	}

	/**
	 * Relies on AWT's resize cursor constants running contiguously from SW_RESIZE_CURSOR to
	 * E_RESIZE_CURSOR.
	 */
	private boolean isResizeCursor(Cursor cursor) {
		return Cursor.SW_RESIZE_CURSOR <= cursor.getType()
				&& cursor.getType() <= Cursor.E_RESIZE_CURSOR;
	}

	private boolean isHandCursor(Cursor cursor) {
		// Compares by identity, which holds because getPredefinedCursor hands out shared instances
		// per type.
		return cursor == Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	private void drag(PdfImagePanel component, Rectangle r, Point p) {
		if (component == null) {
			return;
		}
		if (r == null) {
			return;
		}
		if (p == null) {
			return;
		}
		// draging
		if (!canDrag) {
			return;
		}
		Point where = p;
		// New top-left corner = pointer minus the offset recorded at press time.
		int x = where.x - dragFrom.x;
		int y = where.y - dragFrom.y;

		// The move is applied only if the whole moved rectangle passes isOnCropBox; otherwise the
		// rectangle stays where it is for this event.
		boolean isOnCropBox = component.isOnCropBox(x, y, r.width, r.height);

		if (isOnCropBox && canDrag) {
			component.setCursor(Cursor
					.getPredefinedCursor(Cursor.MOVE_CURSOR));
			r.setRect(x, y, r.width, r.height);
			component.setSelectedSignatureFieldRect(r);

		}
	}

	private void resize(PdfImagePanel component, Rectangle r, Point p) {
		if (component == null) {
			return;
		}
		if (r == null) {
			return;
		}
		if (p == null) {
			return;
		}
		int type = component.getCursor().getType();
		int height = r.height;
		int width = r.width;
		int x = r.x;
		int y = r.y;
		// dx and dy are the pointer's offsets from the top-left corner, and the dragged edges
		// follow the pointer while the opposite ones stay put. For NW with r=(100,100,50,40) and
		// the pointer at (90,95), the result is x=90, y=95, w=60, h=45, keeping the corner at
		// (150,140).
		int dx = p.x - r.x;
		int dy = p.y - r.y;

		boolean unexpectedType = false;

		// The cursor type chosen in mouseMoved names the edge or corner being dragged.
		switch (type) {
		case Cursor.SW_RESIZE_CURSOR:
			width = r.width - dx;
			height = dy;
			x = r.x + dx;
			y = r.y;
			break;
		case Cursor.SE_RESIZE_CURSOR:
			width = dx;
			height = dy;
			x = r.x;
			y = r.y;
			break;
		case Cursor.NW_RESIZE_CURSOR:
			width = r.width - dx;
			height = r.height - dy;
			x = r.x + dx;
			y = r.y + dy;
			break;
		case Cursor.NE_RESIZE_CURSOR:
			width = dx;
			height = r.height - dy;
			x = r.x;
			y = r.y + dy;
			break;
		case Cursor.N_RESIZE_CURSOR:
			width = r.width;
			height = r.height - dy;
			x = r.x;
			y = r.y + dy;
			break;
		case Cursor.S_RESIZE_CURSOR:
			width = r.width;
			height = dy;
			x = r.x;
			y = r.y;
			break;
		case Cursor.W_RESIZE_CURSOR:
			width = r.width - dx;
			height = r.height;
			x = r.x + dx;
			y = r.y;
			break;
		case Cursor.E_RESIZE_CURSOR:
			width = dx;
			height = r.height;
			x = r.x;
			y = r.y;
			break;
		default:
			unexpectedType = true;
		}
		// The resized rectangle is applied only for a known resize cursor and when isOnCropBox
		// accepts it, and a new Rectangle instance is then handed to the panel.
		if ((!unexpectedType) && component.isOnCropBox(x, y, width, height)) {
			r.setRect(x, y, width, height);
			component.setSelectedSignatureFieldRect(new Rectangle((int) (r
					.getX() + .5), (int) (r.getY() + .5), (int) (r.getWidth() + .5), (int) (r
					.getHeight() + .5)));
		}
	}
}
