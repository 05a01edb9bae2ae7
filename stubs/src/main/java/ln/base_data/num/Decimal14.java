package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal14}: an exact decimal number with 14 decimal places. */
public class Decimal14 extends DecimalData<Decimal14> {

	private static final long serialVersionUID = 1L;

	public static final Decimal14 NIL = new Decimal14(null);

	public static final NumericDataType<Decimal14> TYPE = new NumericDataType<>(124, "Decimal14",
			"Dezimalzahl (14 Nachkommastellen)", Decimal14.class, () -> NIL, Decimal14::valueOf);

	private Decimal14(BigDecimal value) {
		super(value, 14);
	}

	/** The value rounded to 14 decimal places; {@code null} gives NIL. */
	public static Decimal14 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal14(value);
	}

	@Override
	protected Decimal14 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 14;
	}

	@Override
	public NumericDataType<Decimal14> getDataType() {
		return TYPE;
	}
}
