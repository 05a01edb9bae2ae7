package com.calnolio.lisa.widgets.layout;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner}: a component that says where its first line is. */
public interface IndividualFirstLineOwner {

	FirstLineSize getFirstLineSize();
}
