package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal18}: an exact decimal number with 18 decimal places. */
public class Decimal18 extends DecimalData<Decimal18> {

	private static final long serialVersionUID = 1L;

	public static final Decimal18 NIL = new Decimal18(null);

	public static final NumericDataType<Decimal18> TYPE = new NumericDataType<>(128, "Decimal18",
			"Dezimalzahl (18 Nachkommastellen)", Decimal18.class, () -> NIL, Decimal18::valueOf);

	private Decimal18(BigDecimal value) {
		super(value, 18);
	}

	/** The value rounded to 18 decimal places; {@code null} gives NIL. */
	public static Decimal18 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal18(value);
	}

	@Override
	protected Decimal18 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 18;
	}

	@Override
	public NumericDataType<Decimal18> getDataType() {
		return TYPE;
	}
}
