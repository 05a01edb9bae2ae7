package ln.base_data.time.period;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.time.period.Days}: a number of days (a period, may be negative). */
public final class Days extends NaturalOrderedData<Days> {

	private static final long serialVersionUID = 1L;

	public static final Days NIL = new Days(null);

	public static final DataType<Days> TYPE = new AbstractDataType<>(511, "Days", "Tage", ParameterCategory.TIME,
			Days.class, () -> NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private final Integer days;

	private Days(Integer days) {
		this.days = days;
	}

	public static Days valueOf(int days) {
		return new Days(days);
	}

	/** The number of days; 0 for NIL. */
	public int intValue() {
		return days == null ? 0 : days;
	}

	@Override
	protected Object value() {
		return days;
	}

	@Override
	protected int compareValue(Days other) {
		return Integer.compare(days, other.days);
	}

	@Override
	public DataType<Days> getDataType() {
		return TYPE;
	}
}
