package com.calnolio.lisa.widgets.table;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.table.DefaultLNTableSelectionModel}. */
public abstract class DefaultLNTableSelectionModel extends com.calnolio.lisa.widgets.table.LNTableSelectionModel {
}
