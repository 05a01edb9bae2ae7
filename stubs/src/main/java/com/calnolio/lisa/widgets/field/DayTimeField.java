package com.calnolio.lisa.widgets.field;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;

import ln.base_data.Data;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.DayTimeField}: a field for a day and
 * time ({@link DateTime}, NIL when empty): the day, then optionally the time.
 */
public class DayTimeField extends LNFormattedTextField {

	private static final long serialVersionUID = 1L;

	public DayTimeField() {
		setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new TemporalText.DataFormatter() {
			private static final long serialVersionUID = 1L;

			@Override
			Data<?> parse(String text) throws ParseException {
				String[] parts = text.trim().split("\\s+", 2);
				LocalDate d = TemporalText.parseDate(parts[0]);
				LocalTime t = parts.length > 1 ? TemporalText.parseTime(parts[1]) : LocalTime.MIDNIGHT;
				return DateTime.valueOf(Date.valueOf(d.getYear(), d.getMonthValue(), d.getDayOfMonth()),
						TimeOfDay.valueOf(t.getHour(), t.getMinute(), t.getSecond()));
			}

			@Override
			Data<?> nil() {
				return DateTime.NIL;
			}
		}));
		setValue(DateTime.NIL);
		setToolTipText("TT.MM.JJJJ HH:MM:SS");
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value == null ? DateTime.NIL : value);
	}

	@Override
	public void setShowStandardTooltip(boolean show) {
		super.setShowStandardTooltip(show);
		setToolTipText(show ? "TT.MM.JJJJ HH:MM:SS" : null);
	}
}
