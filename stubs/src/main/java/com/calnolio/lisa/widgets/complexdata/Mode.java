package com.calnolio.lisa.widgets.complexdata;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.Mode}: whether a compound
 * value's dialog only shows the value or lets the user change it.
 */
public enum Mode {
	READ, WRITE;
}
