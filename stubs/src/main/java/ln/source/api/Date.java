package ln.source.api;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.text.Text;

/** Stands in for the framework type {@code ln.source.api.Date}: a date of the script API; {@link #NIL} is no date. */
public final class Date implements Comparable<Date> {
	/** The orders a date can be written in; day, month and year are separated by any non-digits. */
	public enum Format {
		D_M_YYYY(0, 1, 2), M_D_YYYY(1, 0, 2), YYYY_M_D(2, 1, 0);

		private static final Pattern PARTS = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");
		private final int day;
		private final int month;
		private final int year;

		Format(int day, int month, int year) {
			this.day = day;
			this.month = month;
			this.year = year;
		}

		/** The date the text gives in this order; {@link Date#NIL} for an empty text. */
		public Date parseString(String text) throws ScriptExecutionException {
			if (text == null || text.isBlank()) {
				return NIL;
			}
			Matcher m = PARTS.matcher(text.trim());
			if (!m.matches()) {
				throw new ScriptExecutionException(Text.valueOf("Kein gültiges Datum: '" + text + "'"));
			}
			int[] parts = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
			try {
				LocalDate.of(parts[year], parts[month], parts[day]);
			} catch (DateTimeException e) {
				throw new ScriptExecutionException(Text.valueOf("Kein gültiges Datum: '" + text + "'"), e);
			}
			return new Date(parts[year], parts[month], parts[day]);
		}
	}

	public static final Date NIL = new Date(0, 0, 0);

	private final int year;
	private final int month;
	private final int day;

	public Date(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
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

	/** {@code true} for {@link #NIL}. */
	public boolean isEmpty() {
		return year == 0 && month == 0 && day == 0;
	}

	@Override
	public int compareTo(Date o) {
		return Integer.compare(year * 10000 + month * 100 + day, o.year * 10000 + o.month * 100 + o.day);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Date d && d.year == year && d.month == month && d.day == day;
	}

	@Override
	public int hashCode() {
		return year * 10000 + month * 100 + day;
	}

	@Override
	public String toString() {
		return isEmpty() ? "" : String.format("%04d-%02d-%02d", year, month, day);
	}
}
