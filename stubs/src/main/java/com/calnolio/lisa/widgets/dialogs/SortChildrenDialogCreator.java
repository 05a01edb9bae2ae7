package com.calnolio.lisa.widgets.dialogs;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortChildrenDialogCreator}. */
public class SortChildrenDialogCreator {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortChildrenDialogCreator.SortChildrenDialogResult}. */
	public static class SortChildrenDialogResult {
	}
}
