package com.calnolio.lisa.applicationframe.statusbar;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.statusbar.StatusBar}. */
public abstract class StatusBar {
}
