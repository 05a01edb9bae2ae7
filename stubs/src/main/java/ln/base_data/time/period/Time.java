package ln.base_data.time.period;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.time.period.Time}: a duration in whole seconds (may be negative).
 * It is written as the number of seconds and shown as {@code h:mm:ss}.
 */
public final class Time extends NaturalOrderedData<Time> {

	private static final long serialVersionUID = 1L;

	public static final Time NIL = new Time(null);

	public static final DataType<Time> TYPE = new AbstractDataType<>(510, "Time", "Zeitdauer", ParameterCategory.TIME,
			Time.class, () -> NIL, s -> valueOf(Long.parseLong(s.trim())));

	private final Long seconds;

	private Time(Long seconds) {
		this.seconds = seconds;
	}

	/** The duration of the given seconds. */
	public static Time valueOf(long seconds) {
		return new Time(seconds);
	}

	/** The whole duration in seconds; 0 for NIL. */
	public long getTotalSeconds() {
		return seconds == null ? 0 : seconds;
	}

	/** The whole hours (negative for a negative duration). */
	public int getHours() {
		return (int) (getTotalSeconds() / 3600);
	}

	/** The minutes beyond the whole hours. */
	public int getMinutes() {
		return (int) (getTotalSeconds() % 3600 / 60);
	}

	/** The seconds beyond the whole minutes. */
	public int getSeconds() {
		return (int) (getTotalSeconds() % 60);
	}

	@Override
	protected Object value() {
		return seconds;
	}

	@Override
	protected int compareValue(Time other) {
		return Long.compare(seconds, other.seconds);
	}

	@Override
	public Text format(DataFormatContext context) {
		if (isNIL()) {
			return Text.NIL;
		}
		long s = Math.abs(seconds);
		return Text.valueOf(String.format("%s%d:%02d:%02d", seconds < 0 ? "-" : "", s / 3600, s % 3600 / 60, s % 60));
	}

	@Override
	public DataType<Time> getDataType() {
		return TYPE;
	}
}
