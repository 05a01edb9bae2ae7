package com.calnolio.translation;

/** Stands in for the framework type {@code com.calnolio.translation.SourceCodeOccurrence}. */
public class SourceCodeOccurrence {
}
