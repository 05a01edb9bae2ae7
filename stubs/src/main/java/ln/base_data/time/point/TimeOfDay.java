package ln.base_data.time.point;

import java.time.DateTimeException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;

/**
 * Stands in for the framework type {@code ln.base_data.time.point.TimeOfDay}: a time of day to the second. It is written
 * as {@code HH:mm:ss} and shown in the time format of the locale.
 */
public final class TimeOfDay extends NaturalOrderedData<TimeOfDay> {

	private static final long serialVersionUID = 1L;

	public static final TimeOfDay NIL = new TimeOfDay(null);
	/** Midnight, the first time of a day. */
	public static final TimeOfDay ZERO = new TimeOfDay(LocalTime.MIDNIGHT);
	/** The last time of a day (23:59:59). */
	public static final TimeOfDay LAST = new TimeOfDay(LocalTime.of(23, 59, 59));

	public static final DataType<TimeOfDay> TYPE = new AbstractDataType<>(502, "TimeOfDay", "Uhrzeit",
			ParameterCategory.TIME, TimeOfDay.class, () -> NIL, TimeOfDay::parse);

	private final LocalTime time;

	private TimeOfDay(LocalTime time) {
		this.time = time;
	}

	/**
	 * The time of day.
	 *
	 * @throws InvalidDataException if there is no such time
	 */
	public static TimeOfDay valueOf(int hours, int minutes, int seconds) {
		try {
			return new TimeOfDay(LocalTime.of(hours, minutes, seconds));
		} catch (DateTimeException e) {
			throw new InvalidDataException("Ungültige Uhrzeit: " + hours + ":" + minutes + ":" + seconds, e);
		}
	}

	/** The time of a Java time (cut to the second); {@code null} gives NIL. */
	public static TimeOfDay valueOf(LocalTime time) {
		return time == null ? NIL : new TimeOfDay(time.withNano(0));
	}

	private static TimeOfDay parse(String s) {
		try {
			return valueOf(LocalTime.parse(s.trim()));
		} catch (DateTimeParseException e) {
			throw new InvalidDataException("Ungültige Uhrzeit: '" + s + "'", e);
		}
	}

	/** {@code HH:mm:ss} (ISO-8601 local time). */
	@Override
	public String encode() {
		return time == null ? "" : time.format(DateTimeFormatter.ISO_LOCAL_TIME);
	}

	/** The Java time; {@code null} for NIL. */
	public LocalTime toLocalTime() {
		return time;
	}

	/** The time so much later (earlier for a negative duration), around midnight; NIL stays NIL. */
	public TimeOfDay add(Time duration) {
		return time == null ? this : new TimeOfDay(time.plusSeconds(duration.getTotalSeconds()));
	}

	public int getHours() {
		return time.getHour();
	}

	public int getMinutes() {
		return time.getMinute();
	}

	public int getSeconds() {
		return time.getSecond();
	}

	@Override
	protected Object value() {
		return time;
	}

	@Override
	protected int compareValue(TimeOfDay other) {
		return time.compareTo(other.time);
	}

	@Override
	public Text format(DataFormatContext context) {
		if (time == null) {
			return Text.NIL;
		}
		return Text.valueOf(DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM).withLocale(context.getLocale())
				.format(time));
	}

	@Override
	public DataType<TimeOfDay> getDataType() {
		return TYPE;
	}
}
