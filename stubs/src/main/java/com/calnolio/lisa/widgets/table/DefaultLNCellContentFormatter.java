package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter}. */
public abstract class DefaultLNCellContentFormatter implements com.calnolio.lisa.widgets.table.LNCellContentFormatter<Object> {
}
