package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.Commitable}: a component holding an edit that can be taken over or dropped. */
public interface Commitable {

	/** Takes the pending edit over into the component's value. */
	void commitEditing();

	/** Drops the pending edit. */
	void abortEditing();
}
