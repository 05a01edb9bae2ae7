package com.calnolio.lisa.transformer.aggregatevalues;

/** Stands in for the framework type {@code com.calnolio.lisa.transformer.aggregatevalues.DataWrapper}. */
public class DataWrapper {
}
