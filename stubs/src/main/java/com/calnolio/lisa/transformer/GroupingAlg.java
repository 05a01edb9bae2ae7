package com.calnolio.lisa.transformer;

/** Stands in for the framework type {@code com.calnolio.lisa.transformer.GroupingAlg}. */
public abstract class GroupingAlg {
}
