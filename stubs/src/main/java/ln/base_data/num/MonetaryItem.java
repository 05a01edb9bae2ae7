package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.MonetaryItem}: an amount of money (exact, two decimal places). */
public class MonetaryItem extends DecimalData<MonetaryItem> {

	private static final long serialVersionUID = 1L;

	public static final MonetaryItem NIL = new MonetaryItem(null);

	public static final NumericDataType<MonetaryItem> TYPE = new NumericDataType<>(130, "MonetaryItem", "Geldbetrag", MonetaryItem.class, () -> NIL,
			MonetaryItem::valueOf);

	private MonetaryItem(BigDecimal value) {
		super(value, 2);
	}

	/** The value rounded to 2 decimal places; {@code null} gives NIL. */
	public static MonetaryItem valueOf(BigDecimal value) {
		return value == null ? NIL : new MonetaryItem(value);
	}

	@Override
	protected MonetaryItem fromDecimal(BigDecimal d) {
		return valueOf(d);
	}

	@Override
	public int getDecimalPlaces() {
		return 2;
	}

	@Override
	public NumericDataType<MonetaryItem> getDataType() {
		return TYPE;
	}
}
