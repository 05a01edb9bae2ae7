package com.calnolio.lisa.time;

import java.io.Serializable;
import java.time.YearMonth;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.time.Month}.
 * <p>
 * A month of a year.
 */
public final class Month implements Comparable<Month>, Serializable {
	private static final long serialVersionUID = 1L;

	private final YearMonth yearMonth;

	private Month(YearMonth yearMonth) {
		this.yearMonth = yearMonth;
	}

	/** @param month 1 for January to 12 for December */
	public static Month create(int year, int month) {
		return new Month(YearMonth.of(year, month));
	}

	public int getYear() {
		return yearMonth.getYear();
	}

	/** @return 1 for January to 12 for December */
	public int getMonth() {
		return yearMonth.getMonthValue();
	}

	public YearMonth toYearMonth() {
		return yearMonth;
	}

	@Override
	public int compareTo(Month other) {
		return yearMonth.compareTo(other.yearMonth);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Month && yearMonth.equals(((Month) obj).yearMonth);
	}

	@Override
	public int hashCode() {
		return yearMonth.hashCode();
	}

	@Override
	public String toString() {
		return String.format("%02d.%04d", getMonth(), getYear());
	}
}
