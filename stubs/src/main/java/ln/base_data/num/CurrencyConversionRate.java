package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.CurrencyConversionRate}: the rate for converting one currency into another (exact, six decimal places). */
public class CurrencyConversionRate extends DecimalData<CurrencyConversionRate> {

	private static final long serialVersionUID = 1L;

	public static final CurrencyConversionRate NIL = new CurrencyConversionRate(null);

	public static final NumericDataType<CurrencyConversionRate> TYPE = new NumericDataType<>(131, "CurrencyConversionRate", "Umrechnungskurs", CurrencyConversionRate.class, () -> NIL,
			CurrencyConversionRate::valueOf);

	private CurrencyConversionRate(BigDecimal value) {
		super(value, 6);
	}

	/** The value rounded to 6 decimal places; {@code null} gives NIL. */
	public static CurrencyConversionRate valueOf(BigDecimal value) {
		return value == null ? NIL : new CurrencyConversionRate(value);
	}

	@Override
	protected CurrencyConversionRate fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 6;
	}

	@Override
	public NumericDataType<CurrencyConversionRate> getDataType() {
		return TYPE;
	}
}
