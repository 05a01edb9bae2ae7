package ln.base_data.time;

import java.time.ZoneId;

import ln.base_data.time.point.Date;

/** Stands in for the framework type {@code ln.base_data.time.TimeUtil}: conversions of Java time values. */
public final class TimeUtil {

	private TimeUtil() {
	}

	/** The day of a Java date, in the time zone of this machine; {@code null} gives NIL. */
	public static Date createDate(java.util.Date date) {
		if (date == null) {
			return Date.NIL;
		}
		return Date.valueOf(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
	}
}
