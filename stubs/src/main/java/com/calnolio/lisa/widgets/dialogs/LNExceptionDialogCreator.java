package com.calnolio.lisa.widgets.dialogs;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator}. */
public class LNExceptionDialogCreator {
}
