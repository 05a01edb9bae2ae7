package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal6}: an exact decimal number with 6 decimal places. */
public class Decimal6 extends DecimalData<Decimal6> {

	private static final long serialVersionUID = 1L;

	public static final Decimal6 NIL = new Decimal6(null);

	public static final NumericDataType<Decimal6> TYPE = new NumericDataType<>(116, "Decimal6",
			"Dezimalzahl (6 Nachkommastellen)", Decimal6.class, () -> NIL, Decimal6::valueOf);

	private Decimal6(BigDecimal value) {
		super(value, 6);
	}

	/** The value rounded to 6 decimal places; {@code null} gives NIL. */
	public static Decimal6 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal6(value);
	}

	@Override
	protected Decimal6 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 6;
	}

	@Override
	public NumericDataType<Decimal6> getDataType() {
		return TYPE;
	}
}
