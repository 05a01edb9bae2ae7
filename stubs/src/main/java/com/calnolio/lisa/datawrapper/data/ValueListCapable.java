package com.calnolio.lisa.datawrapper.data;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.ValueListCapable}. */
public interface ValueListCapable {
}
