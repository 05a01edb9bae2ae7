package ln.base_data.time.interval;

import java.util.Arrays;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.time.point.Month;

/** Stands in for the framework type {@code ln.base_data.time.interval.MonthInterval}: the months from start to end. */
public final class MonthInterval extends Data<MonthInterval> {

	private static final long serialVersionUID = 1L;

	public static final MonthInterval NIL = new MonthInterval(Month.NIL, Month.NIL);

	public static final DataType<MonthInterval> TYPE = new AbstractDataType<>(521, "MonthInterval", "Monatszeitraum",
			ParameterCategory.TIME, MonthInterval.class, () -> NIL, MonthInterval::parse);

	private final Month start;
	private final Month end;

	private MonthInterval(Month start, Month end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * The months from start to end (both included).
	 *
	 * @throws InvalidDataException if the end is before the start
	 */
	public static MonthInterval valueOf(Month start, Month end) {
		if (!start.isNIL() && !end.isNIL() && end.compareTo(start) < 0) {
			throw new InvalidDataException("Das Ende " + end + " liegt vor dem Anfang " + start);
		}
		return new MonthInterval(start, end);
	}

	private static MonthInterval parse(String s) {
		java.util.List<String> parts = DataUtils.splitEncoded(s);
		return valueOf(Month.TYPE.decode(parts.get(0)), Month.TYPE.decode(parts.get(1)));
	}

	public Month getStart() {
		return start;
	}

	public Month getEnd() {
		return end;
	}

	@Override
	protected Object value() {
		return start.isNIL() && end.isNIL() ? null : Arrays.asList(start, end);
	}

	@Override
	public String encode() {
		return isNIL() ? "" : DataUtils.joinEncoded(Arrays.asList(start.encode(), end.encode()));
	}

	@Override
	public Text format(DataFormatContext context) {
		return isNIL() ? Text.NIL
				: Text.valueOf(start.format(context).stringValue() + " - " + end.format(context).stringValue());
	}

	@Override
	public DataType<MonthInterval> getDataType() {
		return TYPE;
	}
}
