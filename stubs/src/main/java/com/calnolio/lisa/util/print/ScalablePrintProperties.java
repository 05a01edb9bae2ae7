package com.calnolio.lisa.util.print;

/** Stands in for the framework type {@code com.calnolio.lisa.util.print.ScalablePrintProperties}. */
public class ScalablePrintProperties {
}
