package com.calnolio.lisa.time;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.time.PeriodFactory}.
 */
public final class PeriodFactory {
	private PeriodFactory() {
	}

	/**
	 * @return the months from start to end; given in the wrong order they are swapped
	 */
	public static MonthRange createMonthRange(Month start, Month end) {
		return start.compareTo(end) <= 0 ? new MonthRange(start, end) : new MonthRange(end, start);
	}
}
