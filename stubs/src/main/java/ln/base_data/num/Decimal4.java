package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal4}: an exact decimal number with 4 decimal places. */
public class Decimal4 extends DecimalData<Decimal4> {

	private static final long serialVersionUID = 1L;

	public static final Decimal4 NIL = new Decimal4(null);

	public static final NumericDataType<Decimal4> TYPE = new NumericDataType<>(114, "Decimal4",
			"Dezimalzahl (4 Nachkommastellen)", Decimal4.class, () -> NIL, Decimal4::valueOf);

	private Decimal4(BigDecimal value) {
		super(value, 4);
	}

	/** The value rounded to 4 decimal places; {@code null} gives NIL. */
	public static Decimal4 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal4(value);
	}

	@Override
	protected Decimal4 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 4;
	}

	@Override
	public NumericDataType<Decimal4> getDataType() {
		return TYPE;
	}
}
