package com.calnolio.lisa.util;

/** Stands in for the framework type {@code com.calnolio.lisa.util.NaturalFormattedNumber}. */
public class NaturalFormattedNumber extends com.calnolio.lisa.util.FormattedNumber {
}
