package com.calnolio.lisa.widgets.field.datafield.renderinghints;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint}. */
public class BoolCheckBoxRenderingHint {
}
