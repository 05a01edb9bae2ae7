package com.calnolio.lisa.widgets.service.xwindowservice.swing;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.service.xwindowservice.swing.DialogIdUIInitialization}. */
public class DialogIdUIInitialization {
}
