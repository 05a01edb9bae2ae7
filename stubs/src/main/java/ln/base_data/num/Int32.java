package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Int32}: a whole number of int's range (Integer.MIN_VALUE to Integer.MAX_VALUE). */
public class Int32 extends IntData<Int32> {

	private static final long serialVersionUID = 1L;

	public static final Int32 NIL = new Int32(null);

	public static final Int32 ZERO = new Int32(0L);

	public static final NumericDataType<Int32> TYPE = new NumericDataType<>(103, "Int32", "Ganzzahl (32 Bit)", Int32.class, () -> NIL,
			Int32::fromBigDecimal);

	private Int32(Long value) {
		super(value);
	}

	public static Int32 valueOf(int value) {
		return value == 0 ? ZERO : new Int32((long) value);
	}

	/** The value of a boxed number; {@code null} gives NIL. */
	public static Int32 valueOf(Integer value) {
		return value == null ? NIL : valueOf(value.intValue());
	}

	private static Int32 fromBigDecimal(BigDecimal d) {
		return d == null ? NIL : valueOf((int) toLong(d, Integer.MIN_VALUE, Integer.MAX_VALUE, "Int32"));
	}

	@Override
	protected Int32 fromDecimal(BigDecimal d) {
		return fromBigDecimal(d);
	}

	public int intValue() {
		return value == null ? 0 : (int) (long) value;
	}

	@Override
	public NumericDataType<Int32> getDataType() {
		return TYPE;
	}
}
