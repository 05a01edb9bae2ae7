package com.calnolio.lisa.widgets.textarea;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.textarea.TextAreaManipulationType}. */
public class TextAreaManipulationType {
}
