package com.calnolio.lisa.util;

/** Stands in for the framework type {@code com.calnolio.lisa.util.PercentageNumber}. */
public class PercentageNumber extends com.calnolio.lisa.util.FormattedNumber {
}
