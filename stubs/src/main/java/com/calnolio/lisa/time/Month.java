package com.calnolio.lisa.time;

/** Stands in for the framework type {@code com.calnolio.lisa.time.Month}. */
public class Month {
}
