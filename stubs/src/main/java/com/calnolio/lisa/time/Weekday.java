package com.calnolio.lisa.time;

import java.time.DayOfWeek;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.time.Weekday}.
 * <p>
 * The days of the week, Monday first (their ordinal is the offset from Monday).
 */
public enum Weekday {
	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

	/** @return the day of the week of java.time */
	public DayOfWeek toDayOfWeek() {
		return DayOfWeek.of(ordinal() + 1);
	}
}
