package de.dalrefen.ecard.client.gui.view;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Focus policy that cycles through an explicit list of components and wraps at both ends. It skips
 * components that are disabled, not focusable or not visible, and JTables whose model has no rows.
 */
public class OrderedFocusTraversalPolicy extends FocusTraversalPolicy {

	private final Vector<Component> order = new Vector<Component>();

	/**
	 * Sets the components in the order in which they receive the focus and
	 * binds TAB / SHIFT+TAB as focus traversal keys on each of them.
	 *
	 * @param order components in focus order, may be null
	 */
	public void setOrder(final Vector<Component> order) {
		// The policy keeps its own copy, so later changes to the caller's vector do not change the
		// order. A null order leaves the list empty, and every lookup then returns null.
		this.order.clear();
		if (order != null) {
			this.order.addAll(order);
		}
		// Some components (e.g. JTextArea) do not use VK_TAB to move to the
		// next widget, so the focus traversal keys are rebound explicitly.
		if (order != null) {
			for (final Component comp : order) {
				comp.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
						new HashSet<AWTKeyStroke>(Arrays.asList(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0))));
				comp.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
						new HashSet<AWTKeyStroke>(Arrays.asList(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK))));
			}
		}
	}

	@Override
	public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) {
		// The counter starts at the list size, so the search tries each entry at most once. If
		// nothing qualifies it returns null instead of recursing forever.
		return this.getComponentAfter(focusCycleRoot, aComponent, this.order.size());
	}

	public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent, int counter) {
		// prevent to long search routines
		if (counter <= 0) {
			return null; // not found
		}
		if (!this.order.isEmpty()) {
			// indexOf gives -1 for a component not in the list, so the search starts at the first
			// entry. The modulo wraps the last entry to the first: with size 3, index 2 leads to
			// 0.
			final int idx = (this.order.indexOf(aComponent) + 1) % this.order.size();
			final Component newComponent = this.order.get(idx);
			if (newComponent.isEnabled() && newComponent.isFocusable() && newComponent.isVisible()) {
				if ((newComponent instanceof JTable) &&
						(((JTable) newComponent).getModel().getRowCount() == 0)) {
					// if couldn't reach focus with this id, try the next one over and over
					// again
					return this.getComponentAfter(focusCycleRoot, newComponent, counter - 1);
				}
				return newComponent;
			}
			// if couldn't reach focus with this id, try the next one over and over
			// again
			return this.getComponentAfter(focusCycleRoot, newComponent, counter - 1);
		}
		return null;
	}

	@Override
	public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) {
		return this.getComponentBefore(focusCycleRoot, aComponent, this.order.size());
	}

	public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent, int counter) {
		// prevent to long search routines
		if (counter <= 0) {
			return null; // not found
		}
		if (!this.order.isEmpty()) {
			// Both the first entry (0 - 1) and a component not in the list (-1 - 1) wrap to the
			// last entry.
			int idx = this.order.indexOf(aComponent) - 1;
			if (idx < 0) {
				idx = this.order.size() - 1;
			}
			final Component newComponent = this.order.get(idx);
			if (newComponent.isEnabled() && newComponent.isFocusable() && newComponent.isVisible()) {
				if ((newComponent instanceof JTable) &&
						(((JTable) newComponent).getModel().getRowCount() == 0)) {
					// if couldn't reach focus with this id, try the next one over and
					// over
					// again
					return this.getComponentBefore(focusCycleRoot, newComponent, counter - 1);
				}
				return newComponent;
			}
			// if couldn't reach focus with this id, try the next one over and over
			// again
			return this.getComponentBefore(focusCycleRoot, newComponent, counter - 1);
		}
		return null;
	}

	@Override
	public Component getDefaultComponent(final Container focusCycleRoot) {
		// The default component is the first one that qualifies in forward order.
		return this.getFirstComponent(focusCycleRoot);
	}

	@Override
	public Component getLastComponent(final Container focusCycleRoot) {
		if (!this.order.isEmpty()) {
			final Component newComponent = this.order.lastElement();
			if (newComponent.isEnabled() && newComponent.isFocusable() && newComponent.isVisible()) {
				if ((newComponent instanceof JTable) &&
						(((JTable) newComponent).getModel().getRowCount() == 0)) {
					// An empty last table is skipped by searching backwards from it.
					return this.getComponentBefore(focusCycleRoot, newComponent);
				}

				return newComponent;
			}
			return this.getComponentBefore(focusCycleRoot, newComponent);
		}
		return null;
	}

	@Override
	public Component getFirstComponent(final Container focusCycleRoot) {
		if (!this.order.isEmpty()) {
			final Component newComponent = this.order.get(0);
			if (newComponent.isEnabled() && newComponent.isFocusable() && newComponent.isVisible()) {
				if ((newComponent instanceof JTable) &&
						(((JTable) newComponent).getModel().getRowCount() == 0)) {
					// An unusable first entry is skipped by searching forwards from it.
					return this.getComponentAfter(focusCycleRoot, newComponent);
				}
				return newComponent;
			}
			return this.getComponentAfter(focusCycleRoot, newComponent);
		}
		return null;
	}
}
