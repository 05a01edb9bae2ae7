package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Float64}: a double-precision floating-point number. */
public class Float64 extends FloatData<Float64> {

	private static final long serialVersionUID = 1L;

	public static final Float64 NIL = new Float64(null);

	public static final NumericDataType<Float64> TYPE = new NumericDataType<>(106, "Float64", "Gleitkommazahl (64 Bit)",
			Float64.class, () -> NIL, d -> d == null ? NIL : new Float64(d.doubleValue()));

	private Float64(Double value) {
		super(value);
	}

	public static Float64 valueOf(double value) {
		return new Float64(value);
	}

	@Override
	protected Float64 fromDecimal(BigDecimal d) {
		return d == null ? NIL : new Float64(d.doubleValue());
	}

	@Override
	public NumericDataType<Float64> getDataType() {
		return TYPE;
	}
}
