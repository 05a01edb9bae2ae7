package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal8}: an exact decimal number with 8 decimal places. */
public class Decimal8 extends DecimalData<Decimal8> {

	private static final long serialVersionUID = 1L;

	public static final Decimal8 NIL = new Decimal8(null);

	public static final NumericDataType<Decimal8> TYPE = new NumericDataType<>(118, "Decimal8",
			"Dezimalzahl (8 Nachkommastellen)", Decimal8.class, () -> NIL, Decimal8::valueOf);

	private Decimal8(BigDecimal value) {
		super(value, 8);
	}

	/** The value rounded to 8 decimal places; {@code null} gives NIL. */
	public static Decimal8 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal8(value);
	}

	@Override
	protected Decimal8 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 8;
	}

	@Override
	public NumericDataType<Decimal8> getDataType() {
		return TYPE;
	}
}
