package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Int8}: a whole number of byte's range (Byte.MIN_VALUE to Byte.MAX_VALUE). */
public class Int8 extends IntData<Int8> {

	private static final long serialVersionUID = 1L;

	public static final Int8 NIL = new Int8(null);

	public static final Int8 ZERO = new Int8(0L);

	public static final NumericDataType<Int8> TYPE = new NumericDataType<>(101, "Int8", "Ganzzahl (8 Bit)", Int8.class, () -> NIL,
			Int8::fromBigDecimal);

	private Int8(Long value) {
		super(value);
	}

	public static Int8 valueOf(byte value) {
		return value == 0 ? ZERO : new Int8((long) value);
	}

	/** The value of a boxed number; {@code null} gives NIL. */
	public static Int8 valueOf(Byte value) {
		return value == null ? NIL : valueOf(value.byteValue());
	}

	private static Int8 fromBigDecimal(BigDecimal d) {
		return d == null ? NIL : valueOf((byte) toLong(d, Byte.MIN_VALUE, Byte.MAX_VALUE, "Int8"));
	}

	@Override
	protected Int8 fromDecimal(BigDecimal d) {
		return fromBigDecimal(d);
	}

	public byte byteValue() {
		return value == null ? 0 : (byte) (long) value;
	}

	@Override
	public NumericDataType<Int8> getDataType() {
		return TYPE;
	}
}
