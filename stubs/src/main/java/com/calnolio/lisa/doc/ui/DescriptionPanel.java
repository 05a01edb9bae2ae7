package com.calnolio.lisa.doc.ui;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.ui.DescriptionPanel}. */
public class DescriptionPanel {
}
