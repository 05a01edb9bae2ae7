package ln.base_data.time.point;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.time.point.UTC}: a point in time to the second, independent of
 * time zones (written as an ISO-8601 instant, e.g. {@code 2024-01-31T12:00:00Z}). Its calendar getters, its conversion
 * from day and time of day and its display use the time zone of this machine.
 */
public class UTC extends NaturalOrderedData<UTC> {

	private static final long serialVersionUID = 1L;

	public static final UTC NIL = new UTC(null);
	/** The first point in time that can be held (0001-01-01T00:00:00Z). */
	public static final UTC FIRST = new UTC(Instant.parse("0001-01-01T00:00:00Z"));
	/** The last point in time that can be held (9999-12-31T23:59:59Z). */
	public static final UTC LAST = new UTC(Instant.parse("9999-12-31T23:59:59Z"));

	public static final DataType<UTC> TYPE = new AbstractDataType<>(504, "UTC", "Zeitpunkt", ParameterCategory.TIME,
			UTC.class, () -> NIL, s -> new UTC(parse(s)));

	protected final Instant instant;

	protected UTC(Instant instant) {
		this.instant = instant;
	}

	/** Now, to the second. */
	public static UTC now() {
		return new UTC(Instant.now().truncatedTo(ChronoUnit.SECONDS));
	}

	/** The time of day on the day, in the time zone of this machine; NIL if either is NIL. */
	public static UTC valueOf(Date date, TimeOfDay time) {
		if (date.isNIL() || time.isNIL()) {
			return NIL;
		}
		return new UTC(date.toLocalDate().atTime(time.toLocalTime()).atZone(ZoneId.systemDefault()).toInstant());
	}

	/** The point in time, cut to the second; {@code null} gives NIL. */
	public static UTC valueOf(Instant instant) {
		return instant == null ? NIL : new UTC(instant.truncatedTo(ChronoUnit.SECONDS));
	}

	static Instant parse(String s) {
		try {
			return Instant.parse(s.trim());
		} catch (DateTimeParseException e) {
			throw new InvalidDataException("Ungültiger Zeitpunkt: '" + s + "'", e);
		}
	}

	/** Milliseconds since 1970-01-01T00:00:00Z. */
	public long toEpochMillis() {
		return instant.toEpochMilli();
	}

	/** The Java instant; {@code null} for NIL. */
	public Instant toInstant() {
		return instant;
	}

	private ZonedDateTime local() {
		return instant.atZone(ZoneId.systemDefault());
	}

	public int getYear() {
		return local().getYear();
	}

	public int getMonth() {
		return local().getMonthValue();
	}

	public int getDay() {
		return local().getDayOfMonth();
	}

	public Date getDate() {
		return instant == null ? Date.NIL : Date.valueOf(local().toLocalDate());
	}

	public TimeOfDay getTimeOfDay() {
		return instant == null ? TimeOfDay.NIL : TimeOfDay.valueOf(local().toLocalTime());
	}

	public boolean isAfter(UTC other) {
		return compareTo(other) > 0;
	}

	public boolean isBefore(UTC other) {
		return compareTo(other) < 0;
	}

	@Override
	protected Object value() {
		return instant;
	}

	@Override
	protected int compareValue(UTC other) {
		return instant.compareTo(other.instant);
	}

	@Override
	public Text format(DataFormatContext context) {
		if (instant == null) {
			return Text.NIL;
		}
		return Text.valueOf(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(context.getLocale())
				.format(local()));
	}

	@Override
	public DataType<? extends UTC> getDataType() {
		return TYPE;
	}
}
