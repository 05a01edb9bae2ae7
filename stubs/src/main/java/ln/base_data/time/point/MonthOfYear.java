package ln.base_data.time.point;

import java.time.format.TextStyle;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code ln.base_data.time.point.MonthOfYear}: a month of the year, 1 to 12. */
public final class MonthOfYear extends NaturalOrderedData<MonthOfYear> {

	private static final long serialVersionUID = 1L;

	public static final MonthOfYear NIL = new MonthOfYear(null);

	public static final DataType<MonthOfYear> TYPE = new AbstractDataType<>(506, "MonthOfYear", "Monat",
			ParameterCategory.TIME, MonthOfYear.class, () -> NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private final Integer month;

	private MonthOfYear(Integer month) {
		this.month = month;
	}

	/**
	 * The month.
	 *
	 * @throws InvalidDataException if it is not 1 to 12
	 */
	public static MonthOfYear valueOf(int month) {
		if (month < 1 || month > 12) {
			throw new InvalidDataException("Ungültiger Monat: " + month);
		}
		return new MonthOfYear(month);
	}

	/** The month, 1 to 12. */
	public int getMonth() {
		return month;
	}

	@Override
	protected Object value() {
		return month;
	}

	@Override
	protected int compareValue(MonthOfYear other) {
		return Integer.compare(month, other.month);
	}

	/** The name of the month in the language of the context. */
	@Override
	public Text format(DataFormatContext context) {
		return month == null ? Text.NIL
				: Text.valueOf(java.time.Month.of(month).getDisplayName(TextStyle.FULL, context.getLocale()));
	}

	@Override
	public DataType<MonthOfYear> getDataType() {
		return TYPE;
	}
}
