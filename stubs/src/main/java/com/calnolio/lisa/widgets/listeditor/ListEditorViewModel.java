package com.calnolio.lisa.widgets.listeditor;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorViewModel}. */
public abstract class ListEditorViewModel {
}
