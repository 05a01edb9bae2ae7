package com.calnolio.lisa.datawrapper.data;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.MutableInputDataRow}. */
public class MutableInputDataRow extends com.calnolio.lisa.datawrapper.data.InputDataRow {
}
