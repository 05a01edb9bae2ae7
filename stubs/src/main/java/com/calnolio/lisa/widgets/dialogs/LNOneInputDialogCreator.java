package com.calnolio.lisa.widgets.dialogs;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator}. */
public class LNOneInputDialogCreator {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator.Result}. */
	public static class Result {
	}
}
