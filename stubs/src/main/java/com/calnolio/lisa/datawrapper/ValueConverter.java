package com.calnolio.lisa.datawrapper;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.ValueConverter}. */
public class ValueConverter {
}
