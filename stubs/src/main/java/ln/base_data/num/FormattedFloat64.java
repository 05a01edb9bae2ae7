package ln.base_data.num;

import java.math.BigDecimal;
import java.text.NumberFormat;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.num.FormattedFloat64}: a floating-point number that is shown with
 * a fixed number of decimal places, with or without grouping marks.
 */
public final class FormattedFloat64 extends FloatData<Float64> {

	private static final long serialVersionUID = 1L;

	private final int decimalPlaces;
	private final boolean grouping;

	private FormattedFloat64(double value, int decimalPlaces, boolean grouping) {
		super(value);
		this.decimalPlaces = decimalPlaces;
		this.grouping = grouping;
	}

	/** The number, shown with the decimal places, with grouping marks if {@code grouping}. */
	public static FormattedFloat64 valueOf(double value, int decimalPlaces, boolean grouping) {
		return new FormattedFloat64(value, decimalPlaces, grouping);
	}

	@Override
	protected Float64 fromDecimal(BigDecimal d) {
		return Float64.valueOf(d.doubleValue());
	}

	@Override
	public Text format(DataFormatContext context) {
		NumberFormat format = NumberFormat.getNumberInstance(context.getLocale());
		format.setMinimumFractionDigits(decimalPlaces);
		format.setMaximumFractionDigits(decimalPlaces);
		format.setGroupingUsed(grouping);
		return Text.valueOf(format.format(doubleValue()));
	}

	/** Its type is that of {@link Float64}; it is stored as a plain Float64. */
	@Override
	public NumericDataType<Float64> getDataType() {
		return Float64.TYPE;
	}
}
