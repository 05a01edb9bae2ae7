package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal17}: an exact decimal number with 17 decimal places. */
public class Decimal17 extends DecimalData<Decimal17> {

	private static final long serialVersionUID = 1L;

	public static final Decimal17 NIL = new Decimal17(null);

	public static final NumericDataType<Decimal17> TYPE = new NumericDataType<>(127, "Decimal17",
			"Dezimalzahl (17 Nachkommastellen)", Decimal17.class, () -> NIL, Decimal17::valueOf);

	private Decimal17(BigDecimal value) {
		super(value, 17);
	}

	/** The value rounded to 17 decimal places; {@code null} gives NIL. */
	public static Decimal17 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal17(value);
	}

	@Override
	protected Decimal17 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 17;
	}

	@Override
	public NumericDataType<Decimal17> getDataType() {
		return TYPE;
	}
}
