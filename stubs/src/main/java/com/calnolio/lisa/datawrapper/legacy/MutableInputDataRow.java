package com.calnolio.lisa.datawrapper.legacy;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.MutableInputDataRow}. */
public class MutableInputDataRow {
}
