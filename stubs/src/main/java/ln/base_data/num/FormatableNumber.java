package ln.base_data.num;

import java.math.BigDecimal;

/**
 * Stands in for the framework type {@code ln.base_data.num.FormatableNumber}: numbers given as an unscaled whole number
 * and a count of decimal places, as decimal values that format with exactly those places.
 */
public final class FormatableNumber {

	private FormatableNumber() {
	}

	/**
	 * The number {@code unscaled / 10^decimalPlaces} as a value of the decimal type with that many places.
	 *
	 * @throws ln.base_data.InvalidDataException if the places are not 0 to 18
	 */
	public static NumericData<?> valueOf(long unscaled, int decimalPlaces) {
		return (NumericData<?>) DecimalUtil.getDecimalType(decimalPlaces).convert(
				Decimal18.valueOf(BigDecimal.valueOf(unscaled, decimalPlaces)));
	}
}
