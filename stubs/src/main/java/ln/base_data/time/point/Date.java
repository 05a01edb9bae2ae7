package ln.base_data.time.point;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.Calendar;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.period.Days;

/**
 * Stands in for the framework type {@code ln.base_data.time.point.Date}: a calendar day. It is written as
 * {@code yyyy-MM-dd} and shown in the date format of the locale.
 */
public final class Date extends NaturalOrderedData<Date> {

	private static final long serialVersionUID = 1L;

	public static final Date NIL = new Date(null);
	/** The first day that can be held. */
	public static final Date FIRST = new Date(LocalDate.of(1, 1, 1));
	/** The last day that can be held. */
	public static final Date LAST = new Date(LocalDate.of(9999, 12, 31));

	public static final DataType<Date> TYPE = new AbstractDataType<>(501, "Date", "Datum", ParameterCategory.TIME,
			Date.class, () -> NIL, Date::parse);

	private final LocalDate date;

	private Date(LocalDate date) {
		this.date = date;
	}

	/**
	 * The day.
	 *
	 * @throws InvalidDataException if there is no such day
	 */
	public static Date valueOf(int year, int month, int day) {
		try {
			return new Date(LocalDate.of(year, month, day));
		} catch (DateTimeException e) {
			throw new InvalidDataException("Ungültiges Datum: " + year + "-" + month + "-" + day, e);
		}
	}

	/** The day of a Java date; {@code null} gives NIL. */
	public static Date valueOf(LocalDate date) {
		return date == null ? NIL : new Date(date);
	}

	/** Today (in the time zone of this machine). */
	public static Date today() {
		return new Date(LocalDate.now());
	}

	private static Date parse(String s) {
		try {
			return new Date(LocalDate.parse(s.trim()));
		} catch (DateTimeParseException e) {
			throw new InvalidDataException("Ungültiges Datum: '" + s + "'", e);
		}
	}

	/** The Java date; {@code null} for NIL. */
	public LocalDate toLocalDate() {
		return date;
	}

	/** The day so many days later (earlier for negative days); NIL stays NIL. */
	public Date add(Days days) {
		return date == null ? this : new Date(date.plusDays(days.intValue()));
	}

	public int getYear() {
		return date.getYear();
	}

	/** The month, 1 to 12. */
	public int getMonth() {
		return date.getMonthValue();
	}

	/** The day of the month, 1 to 31. */
	public int getDay() {
		return date.getDayOfMonth();
	}

	/** The day of the week as {@link Calendar#SUNDAY} (1) to {@link Calendar#SATURDAY} (7). */
	public int getGregorianDayInWeek() {
		return date.getDayOfWeek().getValue() % 7 + 1;
	}

	@Override
	protected Object value() {
		return date;
	}

	@Override
	protected int compareValue(Date other) {
		return date.compareTo(other.date);
	}

	@Override
	public Text format(DataFormatContext context) {
		if (date == null) {
			return Text.NIL;
		}
		return Text.valueOf(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(context.getLocale())
				.format(date));
	}

	@Override
	public DataType<Date> getDataType() {
		return TYPE;
	}
}
