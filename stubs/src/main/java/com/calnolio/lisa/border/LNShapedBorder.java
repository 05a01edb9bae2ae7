package com.calnolio.lisa.border;

/** Stands in for the framework type {@code com.calnolio.lisa.border.LNShapedBorder}. */
public interface LNShapedBorder {
}
