package ln.base_data.num;

import ln.base_data.InvalidDataException;

/** Stands in for the framework type {@code ln.base_data.num.DecimalUtil}: helpers for the decimal types. */
public final class DecimalUtil {

	private static final NumericData.NumericDataType<?>[] TYPES = { Decimal0.TYPE, Decimal1.TYPE, Decimal2.TYPE,
			Decimal3.TYPE, Decimal4.TYPE, Decimal5.TYPE, Decimal6.TYPE, Decimal7.TYPE, Decimal8.TYPE, Decimal9.TYPE,
			Decimal10.TYPE, Decimal11.TYPE, Decimal12.TYPE, Decimal13.TYPE, Decimal14.TYPE, Decimal15.TYPE,
			Decimal16.TYPE, Decimal17.TYPE, Decimal18.TYPE };

	private DecimalUtil() {
	}

	/**
	 * The decimal type with the number of decimal places.
	 *
	 * @throws InvalidDataException if it is not 0 to 18
	 */
	public static NumericData.NumericDataType<?> getDecimalType(int decimalPlaces) {
		if (decimalPlaces < 0 || decimalPlaces >= TYPES.length) {
			throw new InvalidDataException("Keine Dezimalzahl mit " + decimalPlaces + " Nachkommastellen");
		}
		return TYPES[decimalPlaces];
	}
}
