/*
 * Base class for forms that keeps a list of change listeners and sends them change events through
 * a Block. While block requests are open, the Block can hold notifications back. Removing the last
 * request through removeBlockRequest can then release the collected event. Subclasses report each
 * value change through notifyAllChangeListener with the old value, the new value and the step
 * name.
 */
package de.dalrefen.ecard.client.model.formular.process.impl;

import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.model.Block;
import de.dalrefen.ecard.client.model.formular.Formular;
import de.dalrefen.ecard.client.model.formular.FormularChangeListener;
import de.dalrefen.ecard.client.model.formular.FormularChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractProcessFormular implements Formular {

	protected static final Logger LOG = LogManager.getLogger(AbstractProcessFormular.class);

	/**
	 * addFormularChangeListener keeps this list free of duplicates.
	 */
	private List<FormularChangeListener> allChangeListener = new ArrayList<>();

	protected Block blockNotify = new Block();

	protected AbstractProcessFormular() {
		super();
	}

	/**
	 * The listener list is copied, but the Block instance is shared, so block requests on the copy
	 * also affect the original.
	 */
	protected AbstractProcessFormular(AbstractProcessFormular processFormular) {
		this.allChangeListener = processFormular.allChangeListener != null ? new ArrayList<>(
				processFormular.allChangeListener) : new ArrayList<>();
		this.blockNotify = processFormular.blockNotify != null ? processFormular.blockNotify : new Block();
	}

	@Override
	public void addFormularChangeListener(FormularChangeListener listener) {
		if (!this.allChangeListener.contains(listener)) {
			this.allChangeListener.add(listener);
		}
	}

	@Override
	public void removeFormularChangeListener(FormularChangeListener listener) {
		this.allChangeListener.remove(listener);
	}

	@Override
	public void addBlockRequest() {
		this.blockNotify.addBlockRequest();
	}

	@Override
	public void removeBlockRequest() {

		// The event goes out only when the Block reports true. Unlike the path in
		// notifyAllChangeListener, exceptions thrown by listeners here are not caught.
		if (this.blockNotify.removeBlockRequest()) {

			this.notifyAllStateChangeListener(this.blockNotify.getEvent());

		}
	}

	protected void notifyAllChangeListener(final Object oldValue, final Object newValue,
			final StepFactory.StepName changedModel) {

		// null to null and equal values count as no change; null to a value, or a value to null,
		// counts as a change. For example, "a" to "a" sends nothing.
		boolean changedValue = (oldValue == null && newValue != null)
				|| (oldValue != null && !oldValue.equals(newValue));
		// The Block gets the step name and decides whether to notify now. Listener exceptions are
		// logged so that the setter calling this does not fail.
		if (changedValue && this.blockNotify.addNotifyRequest(changedModel)) {
			if (this.blockNotify.getEvent() != null) {
				try {
					this.notifyAllStateChangeListener(this.blockNotify.getEvent());
				} catch (Exception ex) {
					LOG.error(ex, ex);
				}
			}
		}

	}

	private void notifyAllStateChangeListener(FormularChangedEvent e) {
		if (this.allChangeListener != null) {
			for (FormularChangeListener changeListener : this.allChangeListener) {
				changeListener.formularChanged(e);
			}
		}
	}

}
