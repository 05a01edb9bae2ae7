package com.calnolio.lisa.widgets.dialogs;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortingDialogCreator}. */
public class SortingDialogCreator {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortingDialogCreator.Builder}. */
	public static class Builder {
	}
}
