package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Int16}: a whole number of short's range (Short.MIN_VALUE to Short.MAX_VALUE). */
public class Int16 extends IntData<Int16> {

	private static final long serialVersionUID = 1L;

	public static final Int16 NIL = new Int16(null);

	public static final Int16 ZERO = new Int16(0L);

	public static final NumericDataType<Int16> TYPE = new NumericDataType<>(102, "Int16", "Ganzzahl (16 Bit)", Int16.class, () -> NIL,
			Int16::fromBigDecimal);

	private Int16(Long value) {
		super(value);
	}

	public static Int16 valueOf(short value) {
		return value == 0 ? ZERO : new Int16((long) value);
	}

	/** The value of a boxed number; {@code null} gives NIL. */
	public static Int16 valueOf(Short value) {
		return value == null ? NIL : valueOf(value.shortValue());
	}

	private static Int16 fromBigDecimal(BigDecimal d) {
		return d == null ? NIL : valueOf((short) toLong(d, Short.MIN_VALUE, Short.MAX_VALUE, "Int16"));
	}

	@Override
	protected Int16 fromDecimal(BigDecimal d) {
		return fromBigDecimal(d);
	}

	public short shortValue() {
		return value == null ? 0 : (short) (long) value;
	}

	@Override
	public NumericDataType<Int16> getDataType() {
		return TYPE;
	}
}
