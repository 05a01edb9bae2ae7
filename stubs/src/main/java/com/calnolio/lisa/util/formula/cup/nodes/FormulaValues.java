package com.calnolio.lisa.util.formula.cup.nodes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.datawrapper.data.FormulaDecimalData;
import com.calnolio.lisa.datawrapper.data.NumericData;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

/** Comparing and computing with the values of formulas; a helper of the formula nodes. */
final class FormulaValues {
	private FormulaValues() {
	}

	/** @return whether values of the two types can be compared or combined */
	static boolean fit(FormulaResultDataType a, FormulaResultDataType b) {
		if (a == FormulaResultDataType.ERROR || b == FormulaResultDataType.ERROR) {
			return false;
		}
		return a == b || a == FormulaResultDataType.TYPELESS || b == FormulaResultDataType.TYPELESS
				|| isText(a) && isText(b);
	}

	static boolean isText(FormulaResultDataType type) {
		return type == FormulaResultDataType.STRING || type == FormulaResultDataType.CHOICE;
	}

	/** @return the more specific of two fitting types */
	static FormulaResultDataType join(FormulaResultDataType a, FormulaResultDataType b) {
		return a == FormulaResultDataType.TYPELESS ? b : a;
	}

	static BigDecimal decimal(NumericData number) {
		return BigDecimal.valueOf(number.longValue(), number.getDecimals());
	}

	/** @return a computed number with at least the given decimals */
	static FormulaDecimalData computed(double value, int decimals) {
		return FormulaDecimalData.valueOf(DataTypes.FORMULA_DECIMAL(18, Math.min(18, decimals)), value);
	}

	/**
	 * @return negative, zero or positive as a is less than, equal to or greater than b; numbers are compared at the
	 *         larger of their decimals
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b) {
		if (a instanceof NumericData && b instanceof NumericData) {
			NumericData x = (NumericData) a;
			NumericData y = (NumericData) b;
			int scale = Math.max(x.getDecimals(), y.getDecimals());
			return BigDecimal.valueOf(x.doubleValue()).setScale(scale, RoundingMode.HALF_UP)
					.compareTo(BigDecimal.valueOf(y.doubleValue()).setScale(scale, RoundingMode.HALF_UP));
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
