package com.calnolio.base.time;

/** Stands in for the framework type {@code com.calnolio.base.time.LocalDate}: a calendar date. */
public final class LocalDate {

	private final java.time.LocalDate date;

	private LocalDate(java.time.LocalDate date) {
		this.date = date;
	}

	public static LocalDate of(int year, int month, int dayOfMonth) {
		return new LocalDate(java.time.LocalDate.of(year, month, dayOfMonth));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LocalDate && ((LocalDate) obj).date.equals(date);
	}

	@Override
	public int hashCode() {
		return date.hashCode();
	}

	@Override
	public String toString() {
		return date.toString();
	}
}
