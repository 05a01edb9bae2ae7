package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal0}: an exact decimal number with 0 decimal places. */
public class Decimal0 extends DecimalData<Decimal0> {

	private static final long serialVersionUID = 1L;

	public static final Decimal0 NIL = new Decimal0(null);

	public static final NumericDataType<Decimal0> TYPE = new NumericDataType<>(110, "Decimal0",
			"Dezimalzahl (0 Nachkommastellen)", Decimal0.class, () -> NIL, Decimal0::valueOf);

	private Decimal0(BigDecimal value) {
		super(value, 0);
	}

	/** The value rounded to 0 decimal places; {@code null} gives NIL. */
	public static Decimal0 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal0(value);
	}

	@Override
	protected Decimal0 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 0;
	}

	@Override
	public NumericDataType<Decimal0> getDataType() {
		return TYPE;
	}
}
