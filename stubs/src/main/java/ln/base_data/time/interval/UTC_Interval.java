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
import ln.base_data.time.point.UTC;

/**
 * Stands in for the framework type {@code ln.base_data.time.interval.UTC_Interval}: the points in time from start to
 * end (both included).
 */
public final class UTC_Interval extends Data<UTC_Interval> {

	private static final long serialVersionUID = 1L;

	public static final UTC_Interval NIL = new UTC_Interval(UTC.NIL, UTC.NIL);

	public static final DataType<UTC_Interval> TYPE = new AbstractDataType<>(522, "UTC_Interval", "Zeitraum",
			ParameterCategory.TIME, UTC_Interval.class, () -> NIL, UTC_Interval::parse);

	private final UTC start;
	private final UTC end;

	private UTC_Interval(UTC start, UTC end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * The interval from start to end.
	 *
	 * @throws InvalidDataException if the end is before the start
	 */
	public static UTC_Interval valueOf(UTC start, UTC end) {
		if (!start.isNIL() && !end.isNIL() && end.isBefore(start)) {
			throw new InvalidDataException("Das Ende " + end + " liegt vor dem Anfang " + start);
		}
		return new UTC_Interval(start, end);
	}

	private static UTC_Interval parse(String s) {
		java.util.List<String> parts = DataUtils.splitEncoded(s);
		return valueOf(UTC.TYPE.decode(parts.get(0)), UTC.TYPE.decode(parts.get(1)));
	}

	public UTC getStart() {
		return start;
	}

	public UTC getEnd() {
		return end;
	}

	/** Whether the point lies in the interval (a NIL bound is open); false for a NIL point. */
	public boolean contains(UTC point) {
		if (point == null || point.isNIL()) {
			return false;
		}
		return (start.isNIL() || !point.isBefore(start)) && (end.isNIL() || !point.isAfter(end));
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
	public DataType<UTC_Interval> getDataType() {
		return TYPE;
	}
}
