package com.calnolio.base.time;

/** Stands in for the framework type {@code com.calnolio.base.time.Duration}. */
public class Duration {
}
