package com.calnolio.lisa.datawrapper.data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.NumericData}.
 * <p>
 * A number of the formula engine with a number of decimals: {@link #longValue()} is the number scaled by them (12.34
 * at 2 decimals is 1234).
 */
public abstract class NumericData extends Data {

	/** @return the number of decimals */
	public abstract int getDecimals();

	public abstract double doubleValue();

	/** @return the number scaled by its decimals and rounded */
	public abstract long longValue();

	/** @return this number plus the other, with the kind and decimals of this number */
	public abstract NumericData add(NumericData other);

	/** @return the negated number */
	public abstract NumericData invert();

	@Override
	public Object getJavaObject() {
		return doubleValue();
	}

	@Override
	public String toString() {
		return java.math.BigDecimal.valueOf(longValue(), getDecimals()).toPlainString();
	}
}
