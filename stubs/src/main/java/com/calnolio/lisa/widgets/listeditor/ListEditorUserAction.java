package com.calnolio.lisa.widgets.listeditor;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorUserAction}. */
public abstract class ListEditorUserAction {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorUserAction.Location}. */
	public enum Location {
		POPUP;
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorUserAction.SeparatorPosition}. */
	public enum SeparatorPosition {
		;
	}
}
