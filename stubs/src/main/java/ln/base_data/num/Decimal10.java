package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal10}: an exact decimal number with 10 decimal places. */
public class Decimal10 extends DecimalData<Decimal10> {

	private static final long serialVersionUID = 1L;

	public static final Decimal10 NIL = new Decimal10(null);

	public static final NumericDataType<Decimal10> TYPE = new NumericDataType<>(120, "Decimal10",
			"Dezimalzahl (10 Nachkommastellen)", Decimal10.class, () -> NIL, Decimal10::valueOf);

	private Decimal10(BigDecimal value) {
		super(value, 10);
	}

	/** The value rounded to 10 decimal places; {@code null} gives NIL. */
	public static Decimal10 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal10(value);
	}

	@Override
	protected Decimal10 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 10;
	}

	@Override
	public NumericDataType<Decimal10> getDataType() {
		return TYPE;
	}
}
