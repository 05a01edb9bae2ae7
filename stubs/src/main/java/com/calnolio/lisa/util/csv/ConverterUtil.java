package com.calnolio.lisa.util.csv;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.ConverterUtil}. */
public class ConverterUtil {
}
