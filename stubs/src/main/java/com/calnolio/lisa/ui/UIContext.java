package com.calnolio.lisa.ui;

/** Stands in for the framework type {@code com.calnolio.lisa.ui.UIContext}. */
public class UIContext {
}
