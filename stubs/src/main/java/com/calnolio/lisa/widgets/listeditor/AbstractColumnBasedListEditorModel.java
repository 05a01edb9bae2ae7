package com.calnolio.lisa.widgets.listeditor;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel}. */
public abstract class AbstractColumnBasedListEditorModel<T> {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel.NewRowObjectCreator}. */
	public interface NewRowObjectCreator {
	}
}
