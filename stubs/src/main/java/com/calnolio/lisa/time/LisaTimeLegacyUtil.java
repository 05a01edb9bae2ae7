package com.calnolio.lisa.time;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import ln.base_data.time.interval.MonthInterval;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDay;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.time.LisaTimeLegacyUtil}.
 * <p>
 * Reads dates and times of the older stored formats into today's data values: days as {@code yyyy-MM-dd},
 * {@code dd.MM.yyyy} or {@code yyyyMMdd}; times of day as {@code HH:mm[:ss[.SSS]]} or as milliseconds since
 * midnight.
 */
public final class LisaTimeLegacyUtil {
	private static final DateTimeFormatter GERMAN_DAY = DateTimeFormatter.ofPattern("d.M.uuuu");
	private static final DateTimeFormatter COMPACT_DAY = DateTimeFormatter.BASIC_ISO_DATE;

	private LisaTimeLegacyUtil() {
	}

	/**
	 * @return the date of the stored day; NIL for null and empty
	 * @throws IllegalArgumentException if the text is no day
	 */
	public static Date decodeDayToDate(String day) {
		if (day == null || day.isBlank()) {
			return Date.NIL;
		}
		String text = day.trim();
		for (DateTimeFormatter format : new DateTimeFormatter[] { DateTimeFormatter.ISO_LOCAL_DATE, GERMAN_DAY,
				COMPACT_DAY }) {
			try {
				return Date.valueOf(LocalDate.parse(text, format));
			}
			catch (DateTimeParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("Kein Tag: '" + day + "'");
	}

	/**
	 * @return the time of day of the stored time; NIL for null and empty
	 * @throws IllegalArgumentException if the text is no time
	 */
	public static TimeOfDay decodeLisaTimeToTimeOfDayData(String time) {
		if (time == null || time.isBlank()) {
			return TimeOfDay.NIL;
		}
		String text = time.trim();
		try {
			if (text.chars().allMatch(Character::isDigit)) {
				return TimeOfDay.valueOf(LocalTime.ofNanoOfDay(Long.parseLong(text) * 1_000_000L));
			}
			return TimeOfDay.valueOf(LocalTime.parse(text.length() == 4 ? "0" + text : text));
		}
		catch (java.time.DateTimeException | NumberFormatException e) {
			throw new IllegalArgumentException("Keine Uhrzeit: '" + time + "'", e);
		}
	}

	/** @return the months of the range as month interval */
	public static MonthInterval lisaMonthRangeToMonthInterval(MonthRange range) {
		return MonthInterval.valueOf(
				ln.base_data.time.point.Month.valueOf(range.getStart().getYear(), range.getStart().getMonth()),
				ln.base_data.time.point.Month.valueOf(range.getEnd().getYear(), range.getEnd().getMonth()));
	}
}
