package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Float32}: a single-precision floating-point number. */
public class Float32 extends FloatData<Float32> {

	private static final long serialVersionUID = 1L;

	public static final Float32 NIL = new Float32(null);

	public static final NumericDataType<Float32> TYPE = new NumericDataType<>(105, "Float32", "Gleitkommazahl (32 Bit)",
			Float32.class, () -> NIL, d -> d == null ? NIL : valueOf(d.floatValue()));

	private Float32(Double value) {
		super(value);
	}

	public static Float32 valueOf(float value) {
		return new Float32((double) value);
	}

	@Override
	protected BigDecimal decimalValue() {
		return value == null ? null : new BigDecimal(Float.toString(value.floatValue()));
	}

	@Override
	protected Float32 fromDecimal(BigDecimal d) {
		return d == null ? NIL : valueOf(d.floatValue());
	}

	public float floatValue() {
		return value == null ? 0f : value.floatValue();
	}

	@Override
	public NumericDataType<Float32> getDataType() {
		return TYPE;
	}
}
