package com.calnolio.lisa.widgets.util;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.util.LNMouseAdapter}. */
public abstract class LNMouseAdapter {
}
