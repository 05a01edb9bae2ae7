package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal1}: an exact decimal number with 1 decimal places. */
public class Decimal1 extends DecimalData<Decimal1> {

	private static final long serialVersionUID = 1L;

	public static final Decimal1 NIL = new Decimal1(null);

	public static final NumericDataType<Decimal1> TYPE = new NumericDataType<>(111, "Decimal1",
			"Dezimalzahl (1 Nachkommastellen)", Decimal1.class, () -> NIL, Decimal1::valueOf);

	private Decimal1(BigDecimal value) {
		super(value, 1);
	}

	/** The value rounded to 1 decimal places; {@code null} gives NIL. */
	public static Decimal1 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal1(value);
	}

	@Override
	protected Decimal1 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 1;
	}

	@Override
	public NumericDataType<Decimal1> getDataType() {
		return TYPE;
	}
}
