/*
 * A date spinner whose model passes every read and write through to a master SpinnerDateModel held
 * inside it. Arrow steps hand the stepped date to the master unchanged. Any other setValue copies
 * only the hour-of-day field into the master's current date. Change events from the master are
 * forwarded so that the spinner refreshes.
 */
package de.dalrefen.ecard.client.gui.view.component;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateTimeSpinner extends JSpinner {

	private static final long serialVersionUID = 1L;

	public DateTimeSpinner() {
		this.init();
	}

	private void init() {
		final SpinnerDateModel spinnerModel = new SpinnerDateModel2(new SpinnerDateModel(), Calendar.HOUR_OF_DAY);
		this.setModel(spinnerModel);
		// Commits the editor text into the model at startup; if parsing fails, the spinner keeps
		// the model's initial date.
		try {
			this.commitEdit();
		} catch (final ParseException e) {
			// do nothing if not is possible
		}
	}

	static class SpinnerDateModel2 extends SpinnerDateModel implements ChangeListener {

		private static final long serialVersionUID = 1L;

		private final SpinnerDateModel calendarMasterModel;

		/**
		 * Set by getNextValue and getPreviousValue so that the setValue which follows passes the
		 * whole stepped date through; setValue then clears it.
		 */
		private transient boolean arrowMode = false;

		public SpinnerDateModel2(final SpinnerDateModel m, final int calendarField) {
			this.calendarMasterModel = m;
			this.calendarMasterModel.addChangeListener(this);
			this.setCalendarField(calendarField);
		}

		@Override
		public Object getNextValue() {
			this.arrowMode = true;
			// Makes the master step the same calendar field as this model.
			this.calendarMasterModel.setCalendarField(this.getCalendarField());
			return this.calendarMasterModel.getNextValue();
		}

		@Override
		public Object getPreviousValue() {
			this.arrowMode = true;
			this.calendarMasterModel.setCalendarField(this.getCalendarField());
			return this.calendarMasterModel.getPreviousValue();
		}

		@Override
		public Object getValue() {
			return this.calendarMasterModel.getValue();
		}

		@Override
		public void setValue(final Object value) {
			if (this.arrowMode) {
				this.calendarMasterModel.setValue(value);
				this.arrowMode = false;
			} else {
				final Calendar cal = Calendar.getInstance();
				cal.setTime((Date) value);
				final int calendarField = this.getCalendarField();
				final int fieldValue = cal.get(calendarField);
				cal.setTime(this.calendarMasterModel.getDate());
				// Example: the master holds Jan 5 10:30 and the new value is Jan 1 14:00. Hour 14
				// is copied, giving Jan 5 14:30. The master is written only when the field
				// differs.
				if (cal.get(calendarField) != fieldValue) {
					cal.set(calendarField, fieldValue);
					this.calendarMasterModel.setValue(cal.getTime());
				}
			}
		}

		@Override
		public void stateChanged(final ChangeEvent e) {
			// Values live only in the master, so its events are re-fired to this model's own
			// listeners.
			this.fireStateChanged();
		}

	}

}
