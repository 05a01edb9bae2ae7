package com.calnolio.lisa.widgets.listeditor;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorViewModelListener}:
 * told when what a list editor shows changed (rows, columns).
 */
@FunctionalInterface
public interface ListEditorViewModelListener {

	void listEditorViewModelChanged();
}
