package com.calnolio.lisa.widgets.password;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.password.DefaultPasswordDialogCreator}. */
public class DefaultPasswordDialogCreator {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.password.DefaultPasswordDialogCreator.DialogMode}. */
	public static class DialogMode {
	}
}
