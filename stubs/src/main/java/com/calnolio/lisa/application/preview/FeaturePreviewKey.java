package com.calnolio.lisa.application.preview;

/** Stands in for the framework type {@code com.calnolio.lisa.application.preview.FeaturePreviewKey}. */
public class FeaturePreviewKey {
}
