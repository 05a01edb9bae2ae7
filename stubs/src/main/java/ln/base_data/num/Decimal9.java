package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal9}: an exact decimal number with 9 decimal places. */
public class Decimal9 extends DecimalData<Decimal9> {

	private static final long serialVersionUID = 1L;

	public static final Decimal9 NIL = new Decimal9(null);

	public static final NumericDataType<Decimal9> TYPE = new NumericDataType<>(119, "Decimal9",
			"Dezimalzahl (9 Nachkommastellen)", Decimal9.class, () -> NIL, Decimal9::valueOf);

	private Decimal9(BigDecimal value) {
		super(value, 9);
	}

	/** The value rounded to 9 decimal places; {@code null} gives NIL. */
	public static Decimal9 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal9(value);
	}

	@Override
	protected Decimal9 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 9;
	}

	@Override
	public NumericDataType<Decimal9> getDataType() {
		return TYPE;
	}
}
