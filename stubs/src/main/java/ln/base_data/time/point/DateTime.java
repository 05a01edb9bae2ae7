package ln.base_data.time.point;

import java.time.LocalDateTime;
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

/**
 * Stands in for the framework type {@code ln.base_data.time.point.DateTime}: a day with a time of day (local, without
 * time zone). It is written as {@code yyyy-MM-ddTHH:mm:ss} and shown in the formats of the locale.
 */
public final class DateTime extends NaturalOrderedData<DateTime> {

	private static final long serialVersionUID = 1L;

	public static final DateTime NIL = new DateTime(null);

	public static final DataType<DateTime> TYPE = new AbstractDataType<>(503, "DateTime", "Datum und Uhrzeit",
			ParameterCategory.TIME, DateTime.class, () -> NIL, DateTime::parse);

	private final LocalDateTime dateTime;

	private DateTime(LocalDateTime dateTime) {
		this.dateTime = dateTime;
	}

	/** The time of day on the day; NIL if either is NIL. */
	public static DateTime valueOf(Date date, TimeOfDay time) {
		if (date.isNIL() || time.isNIL()) {
			return NIL;
		}
		return new DateTime(LocalDateTime.of(date.toLocalDate(), time.toLocalTime()));
	}

	/** The value of a Java date and time (cut to the second); {@code null} gives NIL. */
	public static DateTime valueOf(LocalDateTime dateTime) {
		return dateTime == null ? NIL : new DateTime(dateTime.withNano(0));
	}

	/** Now (in the time zone of this machine). */
	public static DateTime now() {
		return valueOf(LocalDateTime.now());
	}

	private static DateTime parse(String s) {
		try {
			return valueOf(LocalDateTime.parse(s.trim()));
		} catch (DateTimeParseException e) {
			throw new InvalidDataException("Ungültiges Datum mit Uhrzeit: '" + s + "'", e);
		}
	}

	/** {@code yyyy-MM-ddTHH:mm:ss} (ISO-8601 local date and time). */
	@Override
	public String encode() {
		return dateTime == null ? "" : dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}

	/** The Java date and time; {@code null} for NIL. */
	public LocalDateTime toLocalDateTime() {
		return dateTime;
	}

	public Date getDate() {
		return dateTime == null ? Date.NIL : Date.valueOf(dateTime.toLocalDate());
	}

	public TimeOfDay getTimeOfDay() {
		return dateTime == null ? TimeOfDay.NIL : TimeOfDay.valueOf(dateTime.toLocalTime());
	}

	public int getYear() {
		return dateTime.getYear();
	}

	public int getMonth() {
		return dateTime.getMonthValue();
	}

	public int getDay() {
		return dateTime.getDayOfMonth();
	}

	public int getHours() {
		return dateTime.getHour();
	}

	public int getMinutes() {
		return dateTime.getMinute();
	}

	public int getSeconds() {
		return dateTime.getSecond();
	}

	@Override
	protected Object value() {
		return dateTime;
	}

	@Override
	protected int compareValue(DateTime other) {
		return dateTime.compareTo(other.dateTime);
	}

	@Override
	public Text format(DataFormatContext context) {
		if (dateTime == null) {
			return Text.NIL;
		}
		return Text.valueOf(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(context.getLocale())
				.format(dateTime));
	}

	@Override
	public DataType<DateTime> getDataType() {
		return TYPE;
	}
}
