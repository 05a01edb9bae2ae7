package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent}. */
public class LNTableUserInteractionEvent {
}
