package com.calnolio.lisa.applicationframe;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.UIContainer}. */
public class UIContainer {
}
