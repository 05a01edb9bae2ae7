package com.calnolio.lisa.widgets.button;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.button.LNButtonFactory}. */
public class LNButtonFactory {
}
