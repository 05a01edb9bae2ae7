package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.Usable}. */
public interface Usable {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.Usable.Callback}. */
	public interface Callback {
	}
}
