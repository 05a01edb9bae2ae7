package com.calnolio.lisa.widgets.dialogs;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNInputDialogCreator}. */
public class LNInputDialogCreator {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNInputDialogCreator.Result}. */
	public static class Result {
	}
}
