package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal13}: an exact decimal number with 13 decimal places. */
public class Decimal13 extends DecimalData<Decimal13> {

	private static final long serialVersionUID = 1L;

	public static final Decimal13 NIL = new Decimal13(null);

	public static final NumericDataType<Decimal13> TYPE = new NumericDataType<>(123, "Decimal13",
			"Dezimalzahl (13 Nachkommastellen)", Decimal13.class, () -> NIL, Decimal13::valueOf);

	private Decimal13(BigDecimal value) {
		super(value, 13);
	}

	/** The value rounded to 13 decimal places; {@code null} gives NIL. */
	public static Decimal13 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal13(value);
	}

	@Override
	protected Decimal13 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 13;
	}

	@Override
	public NumericDataType<Decimal13> getDataType() {
		return TYPE;
	}
}
