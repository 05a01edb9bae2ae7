package com.calnolio.lisa.widgets.field;

import java.text.ParseException;
import java.time.LocalTime;

import ln.base_data.Data;
import ln.base_data.time.point.TimeOfDay;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.TimeOfDayField}: a field for a time
 * of day ({@link TimeOfDay}, NIL when empty), with or without seconds.
 */
public class TimeOfDayField extends LNFormattedTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * @param withSeconds whether seconds are taken (otherwise they are dropped)
	 */
	public TimeOfDayField(boolean withSeconds) {
		setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new TemporalText.DataFormatter() {
			private static final long serialVersionUID = 1L;

			@Override
			Data<?> parse(String text) throws ParseException {
				LocalTime t = TemporalText.parseTime(text);
				return TimeOfDay.valueOf(t.getHour(), t.getMinute(), withSeconds ? t.getSecond() : 0);
			}

			@Override
			Data<?> nil() {
				return TimeOfDay.NIL;
			}
		}));
		setValue(TimeOfDay.NIL);
		setToolTipText(withSeconds ? "HH:MM:SS" : "HH:MM");
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value == null ? TimeOfDay.NIL : value);
	}
}
