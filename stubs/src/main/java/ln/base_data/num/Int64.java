package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Int64}: a whole number of long's range (Long.MIN_VALUE to Long.MAX_VALUE). */
public class Int64 extends IntData<Int64> {

	private static final long serialVersionUID = 1L;

	public static final Int64 NIL = new Int64(null);

	public static final Int64 ZERO = new Int64(0L);

	public static final NumericDataType<Int64> TYPE = new NumericDataType<>(104, "Int64", "Ganzzahl (64 Bit)", Int64.class, () -> NIL,
			Int64::fromBigDecimal);

	private Int64(Long value) {
		super(value);
	}

	public static Int64 valueOf(long value) {
		return value == 0 ? ZERO : new Int64(value);
	}

	/** The value of a boxed number; {@code null} gives NIL. */
	public static Int64 valueOf(Long value) {
		return value == null ? NIL : valueOf(value.longValue());
	}

	/**
	 * The number whose two's-complement big-endian bytes are given (8 bytes for a whole long).
	 *
	 * @throws ln.base_data.InvalidDataException if the bytes are empty or hold a larger number
	 */
	public static Int64 valueOf(byte[] bytes) {
		try {
			return valueOf(new java.math.BigInteger(bytes).longValueExact());
		} catch (ArithmeticException | NumberFormatException e) {
			throw new ln.base_data.InvalidDataException("Keine 64-Bit-Zahl: " + bytes.length + " Bytes", e);
		}
	}

	private static Int64 fromBigDecimal(BigDecimal d) {
		return d == null ? NIL : valueOf(toLong(d, Long.MIN_VALUE, Long.MAX_VALUE, "Int64"));
	}

	@Override
	protected Int64 fromDecimal(BigDecimal d) {
		return fromBigDecimal(d);
	}

	public long longValue() {
		return value == null ? 0 : (long) value;
	}

	@Override
	public NumericDataType<Int64> getDataType() {
		return TYPE;
	}
}
