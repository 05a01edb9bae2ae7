package com.calnolio.lisa.widgets.treetable;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent}. */
public class LNTreeTableModelEvent {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent.Type}. */
	public enum Type {
		TOTAL_RESET;
	}
}
