package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal2}: an exact decimal number with 2 decimal places. */
public class Decimal2 extends DecimalData<Decimal2> {

	private static final long serialVersionUID = 1L;

	public static final Decimal2 NIL = new Decimal2(null);

	public static final NumericDataType<Decimal2> TYPE = new NumericDataType<>(112, "Decimal2",
			"Dezimalzahl (2 Nachkommastellen)", Decimal2.class, () -> NIL, Decimal2::valueOf);

	private Decimal2(BigDecimal value) {
		super(value, 2);
	}

	/** The value rounded to 2 decimal places; {@code null} gives NIL. */
	public static Decimal2 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal2(value);
	}

	@Override
	protected Decimal2 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 2;
	}

	@Override
	public NumericDataType<Decimal2> getDataType() {
		return TYPE;
	}
}
