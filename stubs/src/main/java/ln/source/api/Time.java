package ln.source.api;

import java.util.Objects;

/** Stands in for the framework type {@code ln.source.api.Time}: a time of day of the script API; {@link #NULL} is no time. */
public final class Time implements Comparable<Time> {
	public static final Time NULL = new Time(-1, -1, -1);

	private final int hour;
	private final int minute;
	private final int second;

	public Time(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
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

	@Override
	public int compareTo(Time o) {
		return Integer.compare(hour * 3600 + minute * 60 + second, o.hour * 3600 + o.minute * 60 + o.second);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Time t && t.hour == hour && t.minute == minute && t.second == second;
	}

	@Override
	public int hashCode() {
		return Objects.hash(hour, minute, second);
	}

	@Override
	public String toString() {
		return this == NULL ? "" : String.format("%02d:%02d:%02d", hour, minute, second);
	}
}
