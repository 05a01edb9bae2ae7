package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal12}: an exact decimal number with 12 decimal places. */
public class Decimal12 extends DecimalData<Decimal12> {

	private static final long serialVersionUID = 1L;

	public static final Decimal12 NIL = new Decimal12(null);

	public static final NumericDataType<Decimal12> TYPE = new NumericDataType<>(122, "Decimal12",
			"Dezimalzahl (12 Nachkommastellen)", Decimal12.class, () -> NIL, Decimal12::valueOf);

	private Decimal12(BigDecimal value) {
		super(value, 12);
	}

	/** The value rounded to 12 decimal places; {@code null} gives NIL. */
	public static Decimal12 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal12(value);
	}

	@Override
	protected Decimal12 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 12;
	}

	@Override
	public NumericDataType<Decimal12> getDataType() {
		return TYPE;
	}
}
