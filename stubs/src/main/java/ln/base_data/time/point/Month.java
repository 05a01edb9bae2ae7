package ln.base_data.time.point;

import java.time.DateTimeException;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.time.point.Month}: a month of a year (written {@code yyyy-MM},
 * shown {@code MM/yyyy}).
 */
public final class Month extends NaturalOrderedData<Month> {

	private static final long serialVersionUID = 1L;

	public static final Month NIL = new Month(null);

	public static final DataType<Month> TYPE = new AbstractDataType<>(507, "Month", "Monat eines Jahres",
			ParameterCategory.TIME, Month.class, () -> NIL, Month::parse);

	private final YearMonth month;

	private Month(YearMonth month) {
		this.month = month;
	}

	/**
	 * The month of the year.
	 *
	 * @throws InvalidDataException if the month is not 1 to 12
	 */
	public static Month valueOf(int year, int month) {
		try {
			return new Month(YearMonth.of(year, month));
		} catch (DateTimeException e) {
			throw new InvalidDataException("Ungültiger Monat: " + year + "-" + month, e);
		}
	}

	private static Month parse(String s) {
		try {
			return new Month(YearMonth.parse(s.trim()));
		} catch (DateTimeParseException e) {
			throw new InvalidDataException("Ungültiger Monat: '" + s + "'", e);
		}
	}

	public int getYear() {
		return month.getYear();
	}

	/** The month, 1 to 12. */
	public int getMonth() {
		return month.getMonthValue();
	}

	public Date getFirstDayOfMonth() {
		return Date.valueOf(month.atDay(1));
	}

	public Date getLastDayOfMonth() {
		return Date.valueOf(month.atEndOfMonth());
	}

	@Override
	protected Object value() {
		return month;
	}

	@Override
	protected int compareValue(Month other) {
		return month.compareTo(other.month);
	}

	@Override
	public Text format(DataFormatContext context) {
		return month == null ? Text.NIL : Text.valueOf(month.format(DateTimeFormatter.ofPattern("MM/yyyy")));
	}

	@Override
	public DataType<Month> getDataType() {
		return TYPE;
	}
}
