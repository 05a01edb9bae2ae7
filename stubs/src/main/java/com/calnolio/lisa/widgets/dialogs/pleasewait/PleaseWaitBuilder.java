package com.calnolio.lisa.widgets.dialogs.pleasewait;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder}. */
public class PleaseWaitBuilder {
}
