package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal15}: an exact decimal number with 15 decimal places. */
public class Decimal15 extends DecimalData<Decimal15> {

	private static final long serialVersionUID = 1L;

	public static final Decimal15 NIL = new Decimal15(null);

	public static final NumericDataType<Decimal15> TYPE = new NumericDataType<>(125, "Decimal15",
			"Dezimalzahl (15 Nachkommastellen)", Decimal15.class, () -> NIL, Decimal15::valueOf);

	private Decimal15(BigDecimal value) {
		super(value, 15);
	}

	/** The value rounded to 15 decimal places; {@code null} gives NIL. */
	public static Decimal15 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal15(value);
	}

	@Override
	protected Decimal15 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 15;
	}

	@Override
	public NumericDataType<Decimal15> getDataType() {
		return TYPE;
	}
}
