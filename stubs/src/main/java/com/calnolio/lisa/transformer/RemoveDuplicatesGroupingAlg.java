package com.calnolio.lisa.transformer;

/** Stands in for the framework type {@code com.calnolio.lisa.transformer.RemoveDuplicatesGroupingAlg}. */
public class RemoveDuplicatesGroupingAlg {
}
