package com.calnolio.lisa.time;

import java.io.Serializable;
import java.util.Objects;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.time.MonthRange}.
 * <p>
 * The months from a first to a last one, both included.
 */
public final class MonthRange implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Month start;
	private final Month end;

	MonthRange(Month start, Month end) {
		this.start = start;
		this.end = end;
	}

	public Month getStart() {
		return start;
	}

	public Month getEnd() {
		return end;
	}

	/** @return whether the month lies in the range */
	public boolean contains(Month month) {
		return start.compareTo(month) <= 0 && month.compareTo(end) <= 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MonthRange && start.equals(((MonthRange) obj).start) && end.equals(((MonthRange) obj).end);
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	@Override
	public String toString() {
		return start + " - " + end;
	}
}
