package com.calnolio.lisa.widgets.field;

import java.text.ParseException;
import java.time.LocalDate;

import ln.base_data.Data;
import ln.base_data.time.point.Date;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.field.DayField}: a field for a day
 * ({@link Date}, NIL when empty) between a first and a last day.
 */
public class DayField extends LNFormattedTextField {

	private static final long serialVersionUID = 1L;

	private final Date first;
	private final Date last;

	public DayField() {
		this(Date.NIL, Date.FIRST, Date.LAST);
	}

	public DayField(Date value, Date first, Date last) {
		this.first = first;
		this.last = last;
		setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new TemporalText.DataFormatter() {
			private static final long serialVersionUID = 1L;

			@Override
			Data<?> parse(String text) throws ParseException {
				LocalDate d = TemporalText.parseDate(text);
				Date date = Date.valueOf(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
				if ((DayField.this.first != null && !DayField.this.first.isNIL() && date.compareTo(DayField.this.first) < 0)
						|| (DayField.this.last != null && !DayField.this.last.isNIL() && date.compareTo(DayField.this.last) > 0)) {
					throw new ParseException(text, 0);
				}
				return date;
			}

			@Override
			Data<?> nil() {
				return Date.NIL;
			}
		}));
		setValue(value);
		setToolTipText("TT.MM.JJJJ");
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value == null ? Date.NIL : value);
	}

	@Override
	public void setShowStandardTooltip(boolean show) {
		super.setShowStandardTooltip(show);
		setToolTipText(show ? "TT.MM.JJJJ" : null);
	}
}
