package ln.base_data.num;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.function.Function;
import java.util.function.Supplier;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;

/**
 * Stands in for the framework type {@code ln.base_data.num.NumericData}: the base of the number types. Values of
 * different number types compare and add by their numeric value.
 *
 * @param <T> the value class
 */
public abstract class NumericData<T extends Data> extends NaturalOrderedData<T> {

	private static final long serialVersionUID = 1L;

	/** The number, exact; {@code null} for NIL. */
	protected abstract BigDecimal decimalValue();

	/** The value of this type for the number (rounded or cut to what the type holds). */
	protected abstract T fromDecimal(BigDecimal value);

	@Override
	protected Object value() {
		return decimalValue();
	}

	@Override
	public abstract NumericDataType<T> getDataType();

	public double doubleValue() {
		BigDecimal d = decimalValue();
		return d == null ? 0d : d.doubleValue();
	}

	public long longValue() {
		BigDecimal d = decimalValue();
		return d == null ? 0L : d.longValue();
	}

	public int intValue() {
		BigDecimal d = decimalValue();
		return d == null ? 0 : d.intValue();
	}

	/** The sum, of this type; NIL if either side is NIL. */
	@SuppressWarnings("unchecked")
	public NumericData<T> add(NumericData<?> other) {
		if (isNIL() || other == null || other.isNIL()) {
			return (NumericData<T>) getDataType().NIL();
		}
		return (NumericData<T>) fromDecimal(decimalValue().add(other.decimalValue()));
	}

	/** The negated value; NIL stays NIL. */
	@SuppressWarnings("unchecked")
	public NumericData<T> negate() {
		return isNIL() ? this : (NumericData<T>) fromDecimal(decimalValue().negate());
	}

	/** Compares by numeric value, also with other number types. */
	@Override
	protected int compareValue(T other) {
		return decimalValue().compareTo(((NumericData<?>) (Object) other).decimalValue());
	}

	@Override
	public String encode() {
		BigDecimal d = decimalValue();
		return d == null ? "" : d.toPlainString();
	}

	/** The number with the grouping and decimal marks of the context's locale. */
	@Override
	public Text format(DataFormatContext context) {
		if (isNIL()) {
			return Text.NIL;
		}
		NumberFormat format = NumberFormat.getNumberInstance(context.getLocale());
		format.setMaximumFractionDigits(Math.max(0, decimalValue().scale()));
		format.setMinimumFractionDigits(Math.max(0, minimumFractionDigits()));
		return Text.valueOf(format.format(decimalValue()));
	}

	/** The decimal places always shown. */
	protected int minimumFractionDigits() {
		return 0;
	}

	/**
	 * Stands in for the framework type {@code ln.base_data.num.NumericData.NumericDataType}: the type of a number type.
	 * It converts other numbers and number texts by their value.
	 *
	 * @param <T> the value class
	 */
	public static class NumericDataType<T extends Data> extends AbstractDataType<T> {

		private static final long serialVersionUID = 1L;

		private final Function<BigDecimal, T> fromDecimal;

		public NumericDataType(int id, String name, String uiName, Class<T> valueClass, Supplier<T> nil,
				Function<BigDecimal, T> fromDecimal) {
			super(id, name, uiName, ParameterCategory.NUMBER, valueClass, nil, s -> fromDecimal.apply(parse(s)));
			this.fromDecimal = fromDecimal;
		}

		private static BigDecimal parse(String s) {
			try {
				return new BigDecimal(s.trim());
			} catch (NumberFormatException e) {
				throw new InvalidDataException("Ungültige Zahl: '" + s + "'", e);
			}
		}

		/** The value 0 of this type. */
		public T zero() {
			return fromDecimal.apply(BigDecimal.ZERO);
		}

		/** Numbers by their value, texts as numbers, truth values as 1 and 0. */
		@Override
		protected T convertOther(Data data) {
			if (data instanceof NumericData) {
				return fromDecimal.apply(((NumericData<?>) data).decimalValue());
			}
			if (data instanceof ln.base_data.other.Bool) {
				return fromDecimal.apply(((ln.base_data.other.Bool) data).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO);
			}
			if (data instanceof UnicodeData) {
				return decode(((UnicodeData<?>) data).stringValue().trim());
			}
			return super.convertOther(data);
		}
	}
}
