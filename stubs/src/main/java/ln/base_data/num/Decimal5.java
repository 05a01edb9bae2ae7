package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal5}: an exact decimal number with 5 decimal places. */
public class Decimal5 extends DecimalData<Decimal5> {

	private static final long serialVersionUID = 1L;

	public static final Decimal5 NIL = new Decimal5(null);

	public static final NumericDataType<Decimal5> TYPE = new NumericDataType<>(115, "Decimal5",
			"Dezimalzahl (5 Nachkommastellen)", Decimal5.class, () -> NIL, Decimal5::valueOf);

	private Decimal5(BigDecimal value) {
		super(value, 5);
	}

	/** The value rounded to 5 decimal places; {@code null} gives NIL. */
	public static Decimal5 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal5(value);
	}

	@Override
	protected Decimal5 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 5;
	}

	@Override
	public NumericDataType<Decimal5> getDataType() {
		return TYPE;
	}
}
