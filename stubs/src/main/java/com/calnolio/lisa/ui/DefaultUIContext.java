package com.calnolio.lisa.ui;

/** Stands in for the framework type {@code com.calnolio.lisa.ui.DefaultUIContext}. */
public abstract class DefaultUIContext {
}
