package com.calnolio.lisa.transformer.aggregatevalues;

/** Stands in for the framework type {@code com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction}. */
public enum AggregateFunction {
	AVERAGE, COUNT, MAX, MIN, SUM;
}
