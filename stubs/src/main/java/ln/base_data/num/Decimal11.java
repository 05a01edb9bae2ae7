package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal11}: an exact decimal number with 11 decimal places. */
public class Decimal11 extends DecimalData<Decimal11> {

	private static final long serialVersionUID = 1L;

	public static final Decimal11 NIL = new Decimal11(null);

	public static final NumericDataType<Decimal11> TYPE = new NumericDataType<>(121, "Decimal11",
			"Dezimalzahl (11 Nachkommastellen)", Decimal11.class, () -> NIL, Decimal11::valueOf);

	private Decimal11(BigDecimal value) {
		super(value, 11);
	}

	/** The value rounded to 11 decimal places; {@code null} gives NIL. */
	public static Decimal11 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal11(value);
	}

	@Override
	protected Decimal11 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 11;
	}

	@Override
	public NumericDataType<Decimal11> getDataType() {
		return TYPE;
	}
}
