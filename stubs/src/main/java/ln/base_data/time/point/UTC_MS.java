package ln.base_data.time.point;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.time.point.UTC_MS}: a point in time to the millisecond. */
public final class UTC_MS extends UTC {

	private static final long serialVersionUID = 1L;

	public static final UTC_MS NIL = new UTC_MS(null);

	public static final DataType<UTC_MS> TYPE = new AbstractDataType<>(505, "UTC_MS", "Zeitpunkt (ms)",
			ParameterCategory.TIME, UTC_MS.class, () -> NIL, s -> new UTC_MS(parse(s)));

	private UTC_MS(Instant instant) {
		super(instant);
	}

	/** Now, to the millisecond. */
	public static UTC_MS now() {
		return new UTC_MS(Instant.now().truncatedTo(ChronoUnit.MILLIS));
	}

	@Override
	public DataType<UTC_MS> getDataType() {
		return TYPE;
	}
}
