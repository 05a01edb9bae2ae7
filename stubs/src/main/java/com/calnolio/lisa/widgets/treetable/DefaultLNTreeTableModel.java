package com.calnolio.lisa.widgets.treetable;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableModel}. */
public class DefaultLNTreeTableModel extends com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel {
}
