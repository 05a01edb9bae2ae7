package com.calnolio.lisa.widgets.treetable;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.FormatableNode}. */
public interface FormatableNode {
}
