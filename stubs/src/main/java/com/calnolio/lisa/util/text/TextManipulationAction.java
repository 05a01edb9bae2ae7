package com.calnolio.lisa.util.text;

/** Stands in for the framework type {@code com.calnolio.lisa.util.text.TextManipulationAction}. */
public class TextManipulationAction {
}
