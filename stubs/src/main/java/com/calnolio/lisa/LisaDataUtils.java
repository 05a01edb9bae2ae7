package com.calnolio.lisa;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import ln.base_data.time.point.TimeOfDay;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.LisaDataUtils}.
 * <p>
 * Conversions between Java values and data values.
 */
public final class LisaDataUtils {

	private LisaDataUtils() {
	}

	/** @return the time of day of {@code date} in the default time zone (NIL for null) */
	public static TimeOfDay toTimeOfDay(Date date) {
		if (date == null) {
			return TimeOfDay.NIL;
		}
		LocalTime time = date.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
		return TimeOfDay.valueOf(time.getHour(), time.getMinute(), time.getSecond());
	}
}
