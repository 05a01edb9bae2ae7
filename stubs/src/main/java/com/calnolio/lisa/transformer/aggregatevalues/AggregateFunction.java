package com.calnolio.lisa.transformer.aggregatevalues;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction}.
 * <p>
 * How the values of a column are combined for a group of rows.
 */
public enum AggregateFunction {
	SUM("Summe"), COUNT("Anzahl"), AVERAGE("Durchschnitt"), MIN("Minimum"), MAX("Maximum");

	private final String label;

	AggregateFunction(String label) {
		this.label = label;
	}

	/**
	 * Adds a value to the aggregate.
	 *
	 * @param value the value of the row
	 * @param previous the aggregate so far, or null for the group's first row
	 * @param ignoreNIL whether NIL values are left out (else they are counted, and left out of the other functions)
	 * @return the aggregate with the value
	 */
	public DataWrapper aggregate(ln.base_data.Data<?> value, DataWrapper previous, boolean ignoreNIL) {
		DataWrapper wrapper = previous != null ? previous : new DataWrapper(this);
		if (value != null && !value.isNIL()) {
			wrapper.add(value);
		}
		else if (!ignoreNIL && this == COUNT) {
			wrapper.countNIL();
		}
		return wrapper;
	}

	/** @return the default name of the result column for the column, e.g. "Summe_Umsatz" */
	public String createAlias(String columnName) {
		return label + "_" + columnName;
	}

	@Override
	public String toString() {
		return label;
	}
}
