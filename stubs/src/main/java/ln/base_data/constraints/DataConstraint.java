package ln.base_data.constraints;

import java.io.Serializable;
import java.util.Objects;

/**
 * Stands in for the framework type {@code ln.base_data.constraints.DataConstraint}: a restriction of the values of a
 * user-defined data type. {@link #accept(Object)} gives the value made to fit (a text cut to its length, a number held
 * within its bounds), or rejects it.
 *
 * @param <T> the value class
 */
public abstract class DataConstraint<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The constraint that lets every value through. */
	@SuppressWarnings("unchecked")
	public static <T> DataConstraint<T> unrestricted() {
		return (DataConstraint<T>) UnrestrictedDataConstraint.INSTANCE;
	}

	/**
	 * The value made to fit this constraint; NIL passes unchanged.
	 *
	 * @throws ln.base_data.InvalidDataException if the value can't be made to fit
	 */
	public abstract T accept(T value);

	/** The parameters of the constraint, for equality and the written form of the data type. */
	protected abstract Object[] parameters();

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
				&& java.util.Arrays.deepEquals(parameters(), ((DataConstraint<?>) obj).parameters());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass().getName(), java.util.Arrays.deepHashCode(parameters()));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + java.util.Arrays.deepToString(parameters());
	}

	/** The written form of a constraint, read back by {@link #decode(String)}. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String encode(DataConstraint<?> constraint) {
		java.util.List<String> parts = new java.util.ArrayList<>();
		if (constraint instanceof VarCharDataConstraint) {
			VarCharDataConstraint c = (VarCharDataConstraint) constraint;
			parts.add("V");
			parts.add(Integer.toString(c.getLength()));
			parts.add(Boolean.toString(c.shouldFillWithBlanks()));
		} else if (constraint instanceof TextLengthDataConstraint) {
			parts.add("T");
			parts.add(Integer.toString(((TextLengthDataConstraint<?>) constraint).getLength()));
		} else if (constraint instanceof MinMaxDataConstraint) {
			MinMaxDataConstraint c = (MinMaxDataConstraint) constraint;
			parts.add(constraint instanceof NumericDataConstraint ? "N" : "M");
			parts.add(ln.base_data.DataUtils.encodeData((ln.base_data.Data) c.getMin()));
			parts.add(Boolean.toString(c.includeMin()));
			parts.add(ln.base_data.DataUtils.encodeData((ln.base_data.Data) c.getMax()));
			parts.add(Boolean.toString(c.includeMax()));
			if (constraint instanceof NumericDataConstraint) {
				parts.add(Boolean.toString(((NumericDataConstraint) c).isShowAsPercent()));
			}
		} else if (constraint instanceof ValueListDataConstraint) {
			ValueListDataConstraint c = (ValueListDataConstraint) constraint;
			parts.add("L");
			for (Object value : c.getValidValues()) {
				parts.add(ln.base_data.DataUtils.encodeData((ln.base_data.Data) value));
				parts.add(ln.base_data.DataUtils.encodeData(c.getDisplayName(value)));
			}
		}
		return ln.base_data.DataUtils.joinEncoded(parts);
	}

	/** Reads a constraint written by {@link #encode(DataConstraint)}; the empty string gives no restriction. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static DataConstraint<?> decode(String encoded) {
		java.util.List<String> p = ln.base_data.DataUtils.splitEncoded(encoded);
		if (p.isEmpty()) {
			return unrestricted();
		}
		switch (p.get(0)) {
		case "V":
			return new VarCharDataConstraint(Integer.parseInt(p.get(1)), Boolean.parseBoolean(p.get(2)));
		case "T":
			return new TextLengthDataConstraint<>(Integer.parseInt(p.get(1)));
		case "M":
			return new MinMaxDataConstraint((ln.base_data.NaturalOrderedData) ln.base_data.DataUtils.decodeData(p.get(1)),
					Boolean.parseBoolean(p.get(2)),
					(ln.base_data.NaturalOrderedData) ln.base_data.DataUtils.decodeData(p.get(3)),
					Boolean.parseBoolean(p.get(4)));
		case "N":
			return new NumericDataConstraint((ln.base_data.num.NumericData) ln.base_data.DataUtils.decodeData(p.get(1)),
					Boolean.parseBoolean(p.get(2)),
					(ln.base_data.num.NumericData) ln.base_data.DataUtils.decodeData(p.get(3)),
					Boolean.parseBoolean(p.get(4)), Boolean.parseBoolean(p.get(5)));
		case "L": {
			java.util.List<Object> values = new java.util.ArrayList<>();
			java.util.List<com.calnolio.base.collection.map.RMap.Entry<Object, ln.base_data.i18n.UIName>> names = new java.util.ArrayList<>();
			for (int i = 1; i + 1 < p.size(); i += 2) {
				Object value = ln.base_data.DataUtils.decodeData(p.get(i));
				ln.base_data.i18n.UIName name = (ln.base_data.i18n.UIName) ln.base_data.DataUtils.decodeData(p.get(i + 1));
				values.add(value);
				if (name != null && !name.isNIL()) {
					names.add(com.calnolio.base.collection.map.RMap.Entry.of(value, name));
				}
			}
			return new ValueListDataConstraint(com.calnolio.base.collection.set.ISet.ofAll(values),
					com.calnolio.base.collection.map.ILinkedMap.ofAll(names));
		}
		default:
			throw new ln.base_data.InvalidDataException("Unbekannte Einschränkung: '" + encoded + "'");
		}
	}
}
