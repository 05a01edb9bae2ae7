package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal3}: an exact decimal number with 3 decimal places. */
public class Decimal3 extends DecimalData<Decimal3> {

	private static final long serialVersionUID = 1L;

	public static final Decimal3 NIL = new Decimal3(null);

	public static final NumericDataType<Decimal3> TYPE = new NumericDataType<>(113, "Decimal3",
			"Dezimalzahl (3 Nachkommastellen)", Decimal3.class, () -> NIL, Decimal3::valueOf);

	private Decimal3(BigDecimal value) {
		super(value, 3);
	}

	/** The value rounded to 3 decimal places; {@code null} gives NIL. */
	public static Decimal3 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal3(value);
	}

	@Override
	protected Decimal3 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 3;
	}

	@Override
	public NumericDataType<Decimal3> getDataType() {
		return TYPE;
	}
}
