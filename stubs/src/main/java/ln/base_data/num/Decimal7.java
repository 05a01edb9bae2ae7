package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal7}: an exact decimal number with 7 decimal places. */
public class Decimal7 extends DecimalData<Decimal7> {

	private static final long serialVersionUID = 1L;

	public static final Decimal7 NIL = new Decimal7(null);

	public static final NumericDataType<Decimal7> TYPE = new NumericDataType<>(117, "Decimal7",
			"Dezimalzahl (7 Nachkommastellen)", Decimal7.class, () -> NIL, Decimal7::valueOf);

	private Decimal7(BigDecimal value) {
		super(value, 7);
	}

	/** The value rounded to 7 decimal places; {@code null} gives NIL. */
	public static Decimal7 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal7(value);
	}

	@Override
	protected Decimal7 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 7;
	}

	@Override
	public NumericDataType<Decimal7> getDataType() {
		return TYPE;
	}
}
