package com.calnolio.lisa.selection;

/** Stands in for the framework type {@code com.calnolio.lisa.selection.SelectionException}. */
public class SelectionException extends java.lang.RuntimeException {
}
