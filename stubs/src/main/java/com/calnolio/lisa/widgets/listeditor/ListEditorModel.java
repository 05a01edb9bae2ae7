package com.calnolio.lisa.widgets.listeditor;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorModel}. */
public class ListEditorModel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorModel.MoveDirection}. */
	public static class MoveDirection {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorModel.ViewModeState}. */
	public enum ViewModeState {
		PAUSED, RUNNING;
	}
}
