package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.Decimal16}: an exact decimal number with 16 decimal places. */
public class Decimal16 extends DecimalData<Decimal16> {

	private static final long serialVersionUID = 1L;

	public static final Decimal16 NIL = new Decimal16(null);

	public static final NumericDataType<Decimal16> TYPE = new NumericDataType<>(126, "Decimal16",
			"Dezimalzahl (16 Nachkommastellen)", Decimal16.class, () -> NIL, Decimal16::valueOf);

	private Decimal16(BigDecimal value) {
		super(value, 16);
	}

	/** The value rounded to 16 decimal places; {@code null} gives NIL. */
	public static Decimal16 valueOf(BigDecimal value) {
		return value == null ? NIL : new Decimal16(value);
	}

	@Override
	protected Decimal16 fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 16;
	}

	@Override
	public NumericDataType<Decimal16> getDataType() {
		return TYPE;
	}
}
