package ln.source.api;

import java.util.Objects;

/** Stands in for the framework type {@code ln.source.api.DateTime}: a point in time (date and time of day) of the script API; {@link #NULL} is none. */
public final class DateTime implements Comparable<DateTime> {
	public static final DateTime NULL = new DateTime(0, 0, 0, 0, 0, 0);

	private final int year;
	private final int month;
	private final int day;
	private final int hour;
	private final int minute;
	private final int second;

	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	/** The date part. */
	public Date getDate() {
		return new Date(year, month, day);
	}

	/** The time of day part. */
	public Time getTime() {
		return new Time(hour, minute, second);
	}

	private long key() {
		return ((((year * 100L + month) * 100L + day) * 100L + hour) * 100L + minute) * 100L + second;
	}

	@Override
	public int compareTo(DateTime o) {
		return Long.compare(key(), o.key());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DateTime d && d.key() == key();
	}

	@Override
	public int hashCode() {
		return Objects.hash(year, month, day, hour, minute, second);
	}

	@Override
	public String toString() {
		return this == NULL ? "" : String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
